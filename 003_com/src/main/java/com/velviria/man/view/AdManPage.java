/*
 * Shows an ad page in a Dialog and relays its results to the caller's AdListener. setData must run
 * first: it stores the data and listener, builds a fresh AdManView and routes that view's
 * callbacks back through this object. request then checks context, data, screen state, foreground
 * state and network before asking the view to load. On a SUCCESS code the page JSON is kept,
 * success is reported and, unless the API module is "1", showDialog sizes and shows the dialog;
 * close and click events tear the page down through destroyPage. The fields pageLoading,
 * downloadStatus and pageJson are shared state that lets showDialog run once per successful load,
 * and every notify method delivers its listener call on the main thread.
 */
package com.velviria.man.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenravan.sdk.util.DisplayUtils;
import com.fenravan.sdk.util.ErrorLogger;
import com.fenravan.sdk.util.NetworkUtils;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;

import java.util.Objects;

import org.json.JSONObject;

/**
 * 매체에 광고를 규격적으로 표시영역 내에서 제공하기 위함.
 */
public class AdManPage {
	/**
	 * Cast to Activity wherever the dialog is shown, so a non-Activity context only produces a
	 * logged ClassCastException.
	 */
	public Context context = null;
	/**
	 * Replaced by every setData with context, and set to null by destroyPage when it closes the
	 * dialog.
	 */
	public AdManView adView = null;
	public AdData adData = null;

	/**
	 * Bound to the main looper in the constructor; the notify methods post listener calls to it.
	 */
	public Handler handler = null;

	public AdListener adListener = null;

	/**
	 * Set true by showDialog so a second show is refused, and cleared by setData, fail or error
	 * callbacks, and destroyPage with dialogClose.
	 */
	public boolean pageLoading = false; // 초기값 :false
	/**
	 * showDialog proceeds only at "1" and puts the value back to "-1" as it starts.
	 */
	public String downloadStatus = "-1"; // 광고 페이지 상태 값 "-1" : 초기값, "0" : 로딩중, "1" : 로딩성공 "2" : 로딩실패
	/**
	 * Holds the JSON of the last SUCCESS callback; showDialog reads bg_color from it.
	 */
	public String pageJson = "";

	public Dialog dialog = null;

	// 광고 앱상태 백그라운드 에서 로딩처리 여부
	public String backgroundCheckMode = "1";

	/**
	 * "1" makes an ad click close the dialog and reset state; any other value destroys the view
	 * with dialogClose false and keeps the dialog.
	 */
	public String autoFinishMode = "1";

	/**
	 * Captured when the dialog shows and restored when it is dismissed.
	 */
	public int savedOrientation;

	/**
	 * 광고페이지를 초기화하는 기능, 서비스간 공통으로 사용하는 기능
	 *
	 * @param context Context
	 */
	public AdManPage(Context context) {
		// A null context is only logged, so request later fails with "Context is null" and setData
		// returns early.
		if (context != null) {
			this.context = context;
		} else {
			Log.e("MZ_", "AdManPage Context is null");
		}
		this.pageLoading = false;
		this.backgroundCheckMode = "1";
		this.downloadStatus = "-1";
		this.pageJson = "";
		// Using the main looper means listener callbacks reach the UI thread whichever thread
		// triggers a notify.
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * dp 값을 기기에 사이즈에 따라 픽셀 적용함.
	 *
	 * @param context Context
	 * @param dp float
	 * @return int
	 */
	public int dpToPx(Context context, float dp) {
		// The float result is truncated, e.g. 24 dp at density 2.75 gives 66 px.
		try {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		} catch (Exception ex) {
			ErrorLogger.logError(ex, new StringBuilder("AdManPage.dpToPx : "));
			// Any failure, such as a null context, yields 0 pixels.
			return 0;
		}
	}

	/**
	 * 광고페이지를 표시 설정하는 기능, 서비스간 공통으로 사용하는 기능
	 *
	 */
	public void drawAd() {
		// apiModule 이 "1" 이 아닐 때만 다이얼로그를 표시
		if (!"1".equals(adData.getApiModule())) {
			try {

				if (context == null) {
					MzLog.logView("ADMANPAGE_ACTIVITY_NULL");
				} else if (((Activity) context).isFinishing()) {
					MzLog.logView("ADMANPAGE_ACTIVITY_FINISH");
				} else {

					// showDialog returns early unless a load has already succeeded, so calling
					// this before the SUCCESS callback shows nothing.
					showDialog();

				}
			} catch (Exception e) {
				// Also catches the ClassCastException raised when the context is not an Activity.
				MzLog.logView("ADMANPAGE_ACTIVITY_EXCEPTION");
				if (MzLog.ISLOG) {
					e.printStackTrace();
				}
				MzLog.e(Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 광고 페이지 상태 값을 가져옴 "-1" : 초기값, "0" : 로딩중, "1" : 로딩성공 "2" : 로딩실패
	 */
	public String getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * 실질적으로 광고를 요청하는 기능
	 */
	public void request(Handler handler) {
		try {
			AdConfig.showVersion(context, "ADPAGE_CALL " + this.toString() + " ::: " + MzLog.buildLogInfo(), adData, backgroundCheckMode, autoFinishMode);

			// The status turns "0" before the checks, and the early failures below do not change
			// it, so getDownloadStatus still reports "0" after them.
			downloadStatus = "0";

			if (context == null) {
				notifyFail(AdManPage.this, adData, "error", AdResponseCode.Status.ERROR, "Context is null");
				return;
			}

			if (adData == null) {
				notifyFail(AdManPage.this, null, "error", AdResponseCode.Status.ERROR, "adData is null");
				return;
			}

			// Dismissing fires the old dialog's dismiss listener, which restores orientation and
			// destroys its view only if that view is still adView.
			if (dialog != null) {
				MzLog.logView("DIALOG_DISMISS");
				dialog.dismiss();
			}

			// 단말기의 화면 켜짐 여부를 파악
			if (!NetworkUtils.isScreenOn(context)) {
				MzLog.d("AdManPage 화면 꺼짐상태");
				notifyFail(AdManPage.this, adData, "device_screen_off", AdResponseCode.Status.DEVICE_SCREEN_OFF, "");
				return;
			}

			// Whether background counts as a failure depends on backgroundCheckMode.
			if (NetworkUtils.isAppInBackground(context, backgroundCheckMode)) {
				// 사용자 설정에 따라서 광고를 표시하지 않기 위해서 리턴
				notifyFail(AdManPage.this, adData, "app_lifecycle_back", AdResponseCode.Status.APP_LIFECYCLE_BACK, "");
				return;
			}
			MzLog.d("AdManPage app foreground");

			// 백그라운드가 아닐경우 네트워크 체크
			if (!NetworkUtils.isNetworkConnected(context)) {
				MzLog.d("AdManPage app background");
				notifyFail(AdManPage.this, adData, "devicenetworkerror", AdResponseCode.Status.DEVICE_NETWORK_ERROR, "");
				return;
			}

			if (adView == null) {
				notifyFail(AdManPage.this, adData, "error", AdResponseCode.Status.ERROR, "adManView is null");
				return;
			}

			// The handler argument goes to the view, not the handler field used for notifications.
			adView.request(handler);
		} catch (Exception e) {
			// Any unexpected exception becomes an ERROR fail code whose log is the stack trace.
			notifyFail(AdManPage.this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
			ErrorLogger.logError(e, new StringBuilder("AdManPage.request : "));
		}
	}

	/**
	 * 실제 광고페이지가 셋팅이 되고나서 처리가 필요한 부분을 처리
	 *
	 * @param data AdData 광고 사용을 위한 정보
	 * @param adListener AdListener 광고 상태를 처리하는 엔진
	 */
	public void setData(AdData data, AdListener adListener) {
		// Each call resets loading state, and with a context it builds a new view, so a page is
		// loaded against the latest data and listener.
		try {
			this.adData = data;
			this.adListener = adListener;
			pageLoading = false;
			downloadStatus = "-1";

			// Returning here keeps the new data and listener but leaves adView as it was.
			if (context == null) {
				Log.e("MZ_", "AdManPage Context is null");
				return;
			}
			pageJson = "";
			adView = new AdManView(context);

			adView.requestPage(true);
			adView.isUsedBackgroundCheck(backgroundCheckMode);
			// The anonymous listener is the only path from the view back to this page; it updates
			// state before forwarding to adListener.
			adView.setData(data, new AdListener() {

				// 성공후, 광고페이지를 표시함
				@Override
				public void onAdSuccessCode(Object object, String id, String type, String code, String json) {

					// The status becomes "1" for any success callback, even an empty or
					// non-SUCCESS code, but only SUCCESS stores JSON and tries to show.
					downloadStatus = "1";

					if (code != null && !"".equals(code)) {
						if (AdResponseCode.Status.SUCCESS.equals(code)) {
							pageJson = json;
							notifySuccess(object, data, type, code, json);
							// With apiModule "1" success is reported but no dialog is shown here.
							if (!"1".equals(data.getApiModule())) {
								try {

									if (context == null) {
										MzLog.logView("ADMANPAGE_ACTIVITY_NULL");
									} else if (((Activity) context).isFinishing()) {
										MzLog.logView("ADMANPAGE_ACTIVITY_FINISH");
									} else {

										showDialog();

									}
								} catch (Exception e) {
									MzLog.devLog("ADMANPAGE_ACTIVITY_EXCEPTION");
									if (MzLog.ISLOG) {
										e.printStackTrace();
									}
									MzLog.e(Log.getStackTraceString(e));
								}
							}

						}
					}

				}

				@Override
				public void onAdFailCode(Object object, String id, String type, String code, String json) {
					// A fail callback marks the load failed and forwards an empty log in place of
					// the view's JSON.
					pageLoading = false;
					downloadStatus = "2";
					notifyFail(object, data, type, code, "");
				}

				@Override
				public void onAdErrorCode(Object object, String id, String type, String code, String error) {
					// An error also clears pageJson, so a stale bg_color cannot be reused.
					pageLoading = false;
					downloadStatus = "2";
					pageJson = "";
					notifyError(object, data, type, code, error);
				}

				@Override
				public void onAdEvent(Object object, String id, String type, String code, String log) {
					// The event is forwarded before teardown, so the listener still hears about
					// the close or click.
					notifyEvent(object, data, type, code, log);

					if (type == null || "".equals(type)) return;

					if ("close".equals(type)) {
						// A close event destroys the view and dismisses the dialog with a full
						// state reset.
						destroyPage("onadevent close event", true);
					}

					if ("adclick".equals(type)) {
						if ("1".equals(autoFinishMode)) {
							destroyPage("onadevent click event autoFinish on", true);
						} else {
							destroyPage("onadevent click event autoFinish off", false);
						}
					}
				}

				@Override
				public void onPermissionSetting(Object object, String pmsNo) {
					notifyPermissionSetting(object, pmsNo);
				}
			});
		} catch (Exception e) {
			ErrorLogger.logError(e, new StringBuilder("AdManPage.setData : "));
		}
	}

	// 광고 요청시 백그라운드 여부
	public void isUsedBackgroundCheck(String check) {
		this.backgroundCheckMode = check;
	}

	/**
	 * Forwards lifecycle pauses to the current view if one exists.
	 */
	public void onPause() {
		if (adView != null) {
			adView.onPause();
		}
	}

	public void onResume() {
		if (adView != null) {
			adView.onResume();
		}
	}

	public void setAutoFinish(String autoFinish) {
		this.autoFinishMode = autoFinish;
	}

	/**
	 * With dialogClose false only the view is told to destroy; the dialog, adView and status
	 * fields stay as they are.
	 */
	public final void destroyPage(String callFunction, boolean dialogClose) {
		try {
			MzLog.d("admanpage destroy -> " + callFunction);
			if (adData != null) {
				MzLog.d("admanpage id : " + adData.getId());
			}

			if (adView != null) {
				// The view always receives the same dialogClose flag passed in here.
				adView.destroy("ADMANPAGE_ONDESTROY_", dialogClose);
			}

			if (dialogClose) {
				// Nulling adView before dismiss makes the dismiss listener skip a second destroy,
				// though it still restores orientation.
				adView = null;
				if (dialog != null) dialog.dismiss();
				dialog = null;
				pageJson = "";
				downloadStatus = "-1";
				pageLoading = false;
			}

		} catch (Exception e) {
			ErrorLogger.logError(e, new StringBuilder("admanpage.destroy : "));
		}
	}

	/**
	 * 액티비티 onDestroy 시점.
	 */
	public void onDestroy() {
		try {
			MzLog.logView("ADMANPAGE_ONDESTROY_EX " + this.toString());
			// The Activity teardown always takes the full-reset path.
			destroyPage("ondestroy()", true);
		} catch (Exception e) {
			ErrorLogger.logError(e, new StringBuilder("admanpage.ondestroy : "));
		}
	}

	/**
	 * 광고페이지를 표시 설정하는 기능, 서비스간 공통으로 사용하는 기능
	 *
	 */
	public final void showDialog() {
		String bgColor = "";
		try {
			if (adView == null) return;

			// Guard order: no view, already showing, or no fresh successful load each stop the
			// show.
			if (pageLoading) return;

			if (!"1".equals(downloadStatus)) return;

			pageLoading = true;
			// Consuming the "1" status means one success callback allows one dialog.
			downloadStatus = "-1";

			// 페이지 json -> background color, click_url.
			try {
				// bgColor survives only if it parses as a colour; otherwise the catch resets it to
				// empty.
				if (pageJson != null) {
					if (!"".equals(pageJson)) {
						JSONObject jsonObj = new JSONObject(pageJson);
						if (jsonObj.has("bg_color")) {
							bgColor = jsonObj.getString("bg_color");
							// An unparsable colour throws here, and the catch drops it.
							Color.parseColor(bgColor);
						}
						if (jsonObj.has("click_url")) {
							jsonObj.getString("click_url");
						}
					}
				}
			} catch (Exception e) {
				bgColor = "";
				MzLog.e("AdManPage onAdSuccessCode : " + Log.getStackTraceString(e));
			}

			if (adView == null) return;
			// A view can have only one parent, so it is detached from any earlier dialog before
			// being added again.
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}

			int dialogWidth = 0;
			int dialogHeight = 0;
			try {
				float screenWidth = DisplayUtils.getScreenWidth(this.context);
				float screenHeight = DisplayUtils.getScreenHeight(this.context);
				if ("1".equals(adData.isPopup())) {
					//popup type
					if (screenWidth > screenHeight) {
						float tmp = screenWidth;
						screenWidth = screenHeight;
						screenHeight = tmp;
					}

					dialogWidth = NetworkUtils.scaleSize(160, screenWidth);
					// The popup keeps a 2:3 shape, height 1.5 times width.
					dialogHeight = (int) (dialogWidth * 1.5);

					// If the height would overflow, it is recomputed from the screen height and
					// the width derived from it, e.g. a height of 300 gives a width of 200.
					if (dialogHeight > screenHeight) {
						dialogHeight = NetworkUtils.scaleSize(240, screenHeight);
						dialogWidth = (int) (dialogHeight / 1.5);
					}
				} else {
					// For a full-screen page, a screen flatter than 2:3 has its width narrowed,
					// e.g. 360 by 480 gives a ratio of 1.33 and a width of 320.
					if ((screenHeight / screenWidth) < 1.5) {
						screenWidth = (int) (screenHeight / 1.5);
					}
					dialogWidth = (int) screenWidth;
					dialogHeight = (int) screenHeight;
				}
			} catch (Exception e) {
				MzLog.e("admanpage " + e);
			}

			if ("1".equals(adData.isPopup())) {
				dialog = new Dialog(context);
				double scaleRatio = 1.0;
				// With scaleRatio 1.0 the rounded values equal the computed ones, e.g. 200 stays
				// 200.
				dialogWidth = Integer.parseInt(String.valueOf(Math.round(dialogWidth * scaleRatio)));
				dialogHeight = Integer.parseInt(String.valueOf(Math.round(dialogHeight * scaleRatio)));
				// The computed sizes are treated as dp and converted to pixels here.
				dialog.addContentView(adView, new ViewGroup.LayoutParams(dpToPx(context, dialogWidth), dpToPx(context, dialogHeight)));
			} else {
				// The full-screen branch uses a no-title theme and lets the ad fill a FrameLayout.
				dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
				FrameLayout outerLayout = new FrameLayout(context);

				int sdkForWindow = Build.VERSION.SDK_INT;
				if (sdkForWindow >= Build.VERSION_CODES.LOLLIPOP) {
					// From Lollipop the window draws behind transparent status and navigation
					// bars.
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
							WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
					dialog.getWindow().setNavigationBarColor(Color.TRANSPARENT);

					if (sdkForWindow >= Build.VERSION_CODES.R) {
						dialog.getWindow().setDecorFitsSystemWindows(true);
					} else {
						dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					}
				}

				// The padding keeps the ad clear of the system bars that the window now draws
				// under.
				applyStatusBarPadding(outerLayout);

				outerLayout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				dialog.addContentView(outerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// Without a bg_color that parses, the window background is fully transparent.
			int backgroundColor = Color.TRANSPARENT;
			if (!bgColor.isEmpty()) {
				backgroundColor = Color.parseColor(bgColor);
			}
			// A dialog without a window throws here and ends in the outer catch, so nothing is
			// shown.
			Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(backgroundColor));
			// Back-key cancel destroys the view with a dialog close; touches outside are disabled
			// below.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (adView == null) return;
					adView.destroy("dialog setOnCancelListener()", true);
				}
			});

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// Viewability is requested once the page is visible, and the Activity is
					// locked to portrait after saving its current orientation.
					if (adView != null) adView.reqeustViewability();
					savedOrientation = ((Activity) context).getRequestedOrientation();
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});

			dialog.setOwnerActivity((Activity) context);
			dialog.setCanceledOnTouchOutside(false);
			// Only the view this dialog shows is destroyed on dismiss: a request after a new setData
			// dismisses this dialog while adView already holds the new view.
			final AdManView shownView = adView;
			dialog.setOnDismissListener(d -> {
				if (adView != null && adView == shownView) adView.destroy("dialog setOnDismissListener()", true);
				((Activity) context).setRequestedOrientation(savedOrientation);
			});
			// If the Activity is finishing or its window is gone, show throws and the outer catch
			// logs it.
			dialog.show();

		} catch (Exception e) {
			MzLog.logView("ADMANPAGE_ACTIVITY_EXCEPTION");
			if (MzLog.ISLOG) {
				MzLog.e("ADMANPAGE_ACTIVITY_EXCEPTION " + e);
			}
			MzLog.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * The call is logged, then dropped if either the handler or the listener is missing.
	 */
	public final void notifyFail(final Object object, final AdData adData, final String type, final String failCode, final String log) {
		MzLog.logView("ADMANPAGE_FAIL_" + type + " " + failCode + " " + this.toString());
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}

		if (adListener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		// The new thread only posts; the listener itself runs on the main thread.
		new Thread(() -> {
			handler.post(() -> {
				// adListener is checked again because setData can replace it before the post runs.
				if (adListener != null) {
					if (adData != null) {
						adListener.onAdFailCode(object, adData.getId(), type, failCode, log);
					} else {
						// Without data, the fixed id "mezzointer" is passed in place of
						// adData.getId().
						adListener.onAdFailCode(object, "mezzointer", type, failCode, log);
					}
				}
			});
		}).start();
	}

	/**
	 * Delivers success the same way as notifyFail, through a posted call on the main thread.
	 */
	public final void notifySuccess(final Object object, final AdData adData, final String type, final String adCode, final String log) {
		MzLog.logView("S_" + type + "_" + adCode + " " + this.toString());
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}

		if (adListener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		new Thread(() -> {
			handler.post(() -> {
				if (adListener != null) {
					if (adData != null) {
						adListener.onAdSuccessCode(object, adData.getId(), type, adCode, log);
					} else {
						adListener.onAdSuccessCode(object, "mezzointer", type, adCode, log);
					}

				}
			});
		}).start();
	}

	/**
	 * Has no data argument, so no id is passed; only the object and number go through.
	 */
	public final void notifyPermissionSetting(final Object object, final String productNumber) {
		MzLog.logView("ADMANPAGE_PERMISSIONSETTING " + this.toString());
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}

		if (adListener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		new Thread(() -> {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (adListener != null) {
						adListener.onPermissionSetting(object, productNumber);
					}
				}
			});
		}).start();
	}

	/**
	 * Every view event passes through here, including the close and click events that also trigger
	 * teardown.
	 */
	public final void notifyEvent(final Object object, final AdData adData, final String type, final String eventCode, final String log) {
		MzLog.logView("E_" + type + " " + this.toString());
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}

		if (adListener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		new Thread(() -> {
			handler.post(() -> {
				if (adListener != null) {
					if (adData != null) {
						adListener.onAdEvent(object, adData.getId(), type, eventCode, log);
					} else {
						adListener.onAdEvent(object, "mezzointer", type, eventCode, log);
					}
				}
			});
		}).start();
	}

	/**
	 * Unlike the other notify methods, the log line includes the log text itself.
	 */
	public final void notifyError(final Object object, final AdData adData, final String type, final String failCode, final String log) {
		MzLog.logView("ERROR_" + type + "_" + failCode + "_" + log);
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}

		if (adListener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		new Thread(() -> {
			handler.post(() -> {
				if (adListener != null) {
					if (adData != null) {
						adListener.onAdErrorCode(object, adData.getId(), type, failCode, log);
					} else {
						adListener.onAdErrorCode(object, "mezzointer", type, failCode, log);
					}
				}
			});
		}).start();
	}

	/**
	 * Dialog 루트 레이아웃에 시스템 바 영역만큼 패딩을 부여함
	 *
	 * - API 30 이상: WindowInsets 의 systemBars 영역을 패딩으로 적용
	 * - API 21 ~ 29: WindowInsets 의 systemWindowInsets 를 패딩으로 적용
	 * - API 20 미만: android 리소스에서 status_bar_height 를 조회하여 상단 패딩으로 적용
	 * - 조회 실패 시: 24dp 를 기본값으로 적용 (dpToPx 변환)
	 *
	 * @param layout Dialog 의 최상위 FrameLayout
	 */
	public final void applyStatusBarPadding(FrameLayout layout) {
		// From API 20 padding follows the window insets, which changes whenever the insets are
		// reapplied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			layout.setOnApplyWindowInsetsListener((v, rawInsets) -> {
				// On API 20 neither branch matches, so the listener adds no padding.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					Insets insets = rawInsets.getInsets(
							WindowInsets.Type.systemBars()
					);
					v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					v.setPadding(
							rawInsets.getSystemWindowInsetLeft(),
							rawInsets.getSystemWindowInsetTop(),
							rawInsets.getSystemWindowInsetRight(),
							rawInsets.getSystemWindowInsetBottom()
					);
				}
				// The insets are returned unconsumed so the child views still receive them.
				return rawInsets;
			});
		} else {
			int statusBarHeight = 0;
			try {
				int resourceId = context.getResources().getIdentifier(
						"status_bar_height", "dimen", "android"
				);
				// getIdentifier returns 0 when the resource is absent, leaving the top padding at
				// 0.
				if (resourceId > 0) {
					statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
				}
			} catch (Exception e) {
				// Only an exception falls back to 24 dp.
				statusBarHeight = dpToPx(context, 24f);
			}

			layout.setPadding(0, statusBarHeight, 0, 0);
		}
	}
}
