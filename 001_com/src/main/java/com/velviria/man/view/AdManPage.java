/*
 * Shows an interstitial ad from an AdManView inside a Dialog that an Activity owns, either as a
 * sized popup or full screen. Callers first call setData, which builds a fresh AdManView and wraps
 * their listener, and then call request, which checks its preconditions and forwards the load to
 * the view. When the view reports success, showAd builds and shows the dialog, and close or click
 * events tear it down through destroy. The downloadStatus string tracks the load: "-1" idle, "0"
 * requested, "1" loaded, "2" failed. Every listener callback is posted to a main-looper handler.
 */
package com.velviria.man.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;

import com.fenravan.sdk.util.ScreenUtil;
import com.fenravan.sdk.util.ErrorLogger;
import com.fenravan.sdk.util.UrlOpener;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;

import org.json.JSONObject;

public class AdManPage {
	/**
	 * drawAd, showAd and the dialog listeners cast this to Activity, so it must be an Activity; if
	 * it is null, setData builds no view and request always fails.
	 */
	public Context context;
	public AdManView adView;
	public String adPayload = "";
	/**
	 * Set once showAd starts building a dialog. Only the fail and error callbacks and destroy with
	 * isFinish true clear it, so a dialog that fails to show keeps blocking showAd until one of
	 * those runs.
	 */
	public boolean loading = false;
	/**
	 * Passed to UrlOpener.isAppInBackground and to the view; the default is "1".
	 */
	public String backgroundCheck = "1";
	public String downloadStatus = "-1";
	public AdListener listener;
	public AdData adData;
	public Handler handler = null;
	public Dialog dialog = null;
	/**
	 * "1" makes an ad click fully finish the page; any other value only forwards the click to the
	 * view.
	 */
	public String autoFinish = "1";
	/**
	 * Saved when the dialog shows and restored when it is dismissed.
	 */
	public int originalOrientation;

	public AdManPage(Context context) {
		if (context != null) this.context = context;
		else Log.e("MZ_", "AdManPage Context is null");
		loading = false;
		backgroundCheck = "1";
		downloadStatus = "-1";
		adPayload = "";
		// Main-looper handler, so listener callbacks run on the UI thread whichever thread
		// triggers them.
		handler = new Handler(Looper.getMainLooper());
	}

	public void request(Handler handler) {
		try {
			AdConfig.showVersion(context, new StringBuilder("ADPAGE_CALL ").append(this.toString()).append(" ::: ").append(MzLog.buildLogInfo()).toString(), adData, backgroundCheck, autoFinish);
			// Precondition failures below report through notifyFail without touching this, so the
			// status stays "0" after them.
			downloadStatus = "0";
			// 컨택스트 자체가 없어서 요청을 못함
			if (context == null) {
				this.notifyFail(this, adData, "error", AdResponseCode.Status.ERROR, "Context is null");
				return;
			}
			if (adData == null) {
				this.notifyFail(this, null, "error", AdResponseCode.Status.ERROR, "adData is null");
				return;
			}
			// 기전 광고를 받아놓고 있다면 종료
			if (dialog != null) {
				MzLog.logView("DIALOG_DISMISS");
				// Dismissing runs that dialog's dismiss listener, which restores the saved
				// orientation before the new load.
				dialog.dismiss();
			}

			// 화면이 꺼져 있을 때
			if (!UrlOpener.isScreenOn(context)) {
				// The checks run in order and the first failure wins: a device that is off-screen
				// and offline reports DEVICE_SCREEN_OFF, not the network error.
				MzLog.d("AdManPage 화면 꺼짐상태");
				this.notifyFail(this, adData, "device_screen_off", AdResponseCode.Status.DEVICE_SCREEN_OFF, "");
				return;
			}

			// 키에 따라 동작 스위치 수정. 기본은 체크 함.
			if (UrlOpener.isAppInBackground(context, backgroundCheck)){
				this.notifyFail(this, adData, "app_lifecycle_back", AdResponseCode.Status.APP_LIFECYCLE_BACK, "");
				return;
			} else {
				MzLog.d("AdManPage app foreground");
			}

			// 디바이스가 데이터/네트워크 연결 실패일때
			if (!UrlOpener.isNetworkAvailable(context)) {
				MzLog.d("AdManPage app background");
				this.notifyFail(this, adData, "devicenetworkerror", AdResponseCode.Status.DEVICE_NETWORK_ERROR, "");
				return;
			}

			// 인터스티설 광고뷰가 생성되어있지 않다면 오류처리
			if (adView == null) {
				this.notifyFail(this, adData, "error", AdResponseCode.Status.ERROR, "adManView is null");
				return;
			}
			// 요청을 보낸다.
			adView.request(handler);
		} catch(Exception ex) {
			// The stack trace becomes the failure message passed to the listener.
			this.notifyFail(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(ex));
			ErrorLogger.log(ex, new StringBuilder("AdManPage.request : "));
		}
	}
	
	/**
	 * Only has an effect after a success callback, since showAd returns unless downloadStatus is
	 * "1". An apiModule of "1" means the caller uses the payload itself and nothing is drawn.
	 */
	public void drawAd() {
		// 광고 API 방식 통신을 사용할때 화면에 바로 뜨는 방식이 아니므로
		if ("1".equals(adData.getApiModule())) return;
		// 광고 API 방식 통신을 사용하지 않을때
		try {
			Context activityContext = context;
			if (activityContext == null) {
				MzLog.logView("ADMANPAGE_ACTIVITY_NULL");
				return;
			}
			// A context that is not an Activity throws ClassCastException here, and the catch
			// below logs it.
			if (((Activity) activityContext).isFinishing()) {
				MzLog.logView("ADMANPAGE_ACTIVITY_FINISH");
				return;
			}
			showAd();
		} catch (Exception ex) {
			MzLog.logView("ADMANPAGE_ACTIVITY_EXCEPTION");
			if (MzLog.ISLOG) ex.printStackTrace();
			MzLog.e(Log.getStackTraceString(ex));
		}
	}
	
	public String getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Must run before request, because it is the only place that creates adView. The listener is
	 * stored even when context is null, so a later request can still report "Context is null" to
	 * it.
	 */
	public void setData(final AdData data, AdListener adListener) {
		try {
			adData = data;
			this.listener = adListener;
			loading = false;
			downloadStatus = "-1";
			if (context == null) {
				Log.e("MZ_", "AdManPage Context is null");
				return;
			}
			adPayload = "";
			adView = new AdManView(context);
			adView.requestPage(true);
			adView.isUsedBackgroundCheck(backgroundCheck);
			// Translates the view's callbacks into this page's state changes before passing them
			// on to the caller's listener.
			AdListener interListener = new AdListener() {
				@Override
				public void onAdSuccessCode(Object obj, String adNetworkId, String adType, String code, String payload) {
					// The status becomes "1" for any code, before the code is checked, so an empty
					// or non-success code also leaves it marked as loaded.
					downloadStatus = "1";
					if (code == null || "".equals(code)) return;

					if (AdResponseCode.Status.SUCCESS.equals(code)) {
						adPayload = payload;
						// The caller's success callback is queued on the handler, not run inline,
						// so it arrives after the showAd call below has started.
						notifySuccess(obj, data, adType, code, payload);
						// 광고 API 방식 통신을 사용하지 않을때만 광고를 보여준다.
						if ("1".equals(data.getApiModule())) return;
						// 광고 API 방식 통신을 사용하지 않을때
						try {
							Context activityContext = context;
							if (activityContext == null) {
								MzLog.logView("ADMANPAGE_ACTIVITY_NULL");
								return;
							}
							if (((Activity) activityContext).isFinishing()) {
								MzLog.logView("ADMANPAGE_ACTIVITY_FINISH");
								return;
							}
							showAd();
						} catch (Exception ex) {
							MzLog.devLog("ADMANPAGE_ACTIVITY_EXCEPTION");
							if (MzLog.ISLOG) ex.printStackTrace();
							MzLog.e(Log.getStackTraceString(ex));
						}
					}
				}

				@Override
				public void onAdFailCode(Object obj, String adNetworkId, String adType, String code, String message) {
					loading = false;
					downloadStatus = "2";
					// The view's message is dropped and an empty string is passed on.
					notifyFail(obj, data, adType, code, "");
				}

				@Override
				public void onAdErrorCode(Object obj, String adNetworkId, String adType, String code, String payload) {
					loading = false;
					downloadStatus = "2";
					adPayload = "";
					notifyError(obj, data, adType, code, payload);
				}

				@Override
				public void onAdEvent(Object obj, String adNetworkId, String adType, String code, String payload) {
					notifyEvent(obj, data, adType, code, payload);
					if (adType == null || "".equals(adType)) return;
					// Close always finishes the page: the view is destroyed, the dialog dismissed
					// and the state reset.
					if ("close".equals(adType)) {
						destroy("onadevent close event",true);
					}
					if ("adclick".equals(adType)) {
						// With isFinish false the dialog and the view reference stay, and only the
						// view is told about the click.
						if ("1".equals(autoFinish)) {
							destroy("onadevent click event autoFinish on",true);
						} else {
							destroy("onadevent click event autoFinish off",false);
						}
					}
				}

				@Override
				public void onPermissionSetting(Object obj, String message) {
					notifyPermission(obj, message);
				}
			};
			// 인터스티셜 페이지 광고 뷰에 데이터셋과 리스너 설정
			adView.setData(data, interListener);
		} catch(Exception ex) {
			ErrorLogger.log(ex, new StringBuilder("AdManPage.setData : "));
		}
	}
	
	public void isUsedBackgroundCheck(String isCheck) {
		backgroundCheck = isCheck;	
	}

	public void onResume() {
		if (adView != null) adView.onResume();
	}

	public void onPause() {
		if (adView != null) adView.onPause();
	}

	public final void showAd() {
		try {
			if (adView == null) return;
			// Guards against showing twice: loading blocks a second call that comes in while one
			// runs, and resetting downloadStatus to "-1" below blocks any later call until the
			// next success sets "1".
			if (loading) return;
			if (!"1".equals(downloadStatus)) return;
			loading = true;
			downloadStatus = "-1";
			// JSON 데이터로부터 컬러값을 가져오기 위함 초기화
			String colorCode = "";
			if (adPayload != null && !"".equals(adPayload)) {
				try {
					JSONObject jsonObject = new JSONObject(adPayload);
					if (jsonObject.has("bg_color")) colorCode = jsonObject.getString("bg_color");
					// An unparsable colour throws here, and the catch drops it.
					if (!"".equals(colorCode)) Color.parseColor(colorCode);
					if (jsonObject.has("click_url")) jsonObject.getString("click_url");
				} catch (Exception ex) {
					colorCode = "";
					MzLog.e("AdManPage onAdSuccessCode : " + Log.getStackTraceString(ex));
				}
			}
			// Android refuses to add a view that already has a parent, so the view is detached
			// before addContentView.
			if (null ==adView) return;
			// 기존 부모 뷰에서 분리
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}

			// 뷰 사이즈 관련
			int displayWidth = 0;
			int displayHeight = 0;
			try {
				// 화면의 크기를 변수에 저장
				float screenWidth = ScreenUtil.getScreenWidth(context);
				float screenHeight  = ScreenUtil.getScreenHeight(context);
				// Popup sizes are treated as dp and turned into pixels by dpToPx further down.
				if ("1".equals(adData.isPopup())) { // 팝업여부에 따라서 뷰의 크기 모드를 설정함.
					// popup of width, height decide
					if (screenWidth > screenHeight) {
						float temp = screenWidth;
						screenWidth = screenHeight;
						screenHeight = temp;
					}
					displayWidth  = UrlOpener.fitSize(160, screenWidth);
					// The height is 1.5 times the width, e.g. a width of 300 gives 450. If that is
					// taller than the screen, the height is refit and the width becomes height /
					// 1.5, e.g. a height of 360 gives a width of 240.
					displayHeight = (int)(displayWidth * 1.5);
					if (displayHeight > screenHeight) {
						displayHeight = UrlOpener.fitSize(240, screenHeight);
						displayWidth = (int)(displayHeight / 1.5 );
					}
				} else { // 1:1.5 비율을 넘지 않도록 너비를 맞춤
					// For example, 1080x2340 (ratio 2.17) keeps both sides, while 1200x1600 (ratio
					// 1.33) gives a width of 1600 / 1.5 = 1066.
					if (screenHeight / screenWidth >= 1.5) {
						displayWidth  = (int)screenWidth;
						displayHeight = (int) screenHeight;
					} else {
						displayWidth  = (int) (screenHeight / 1.5);
						displayHeight = (int) screenHeight;
					}
				}
			} catch(Exception ex) {
				// On failure both sizes stay 0, and a popup would then get zero-pixel layout
				// parameters.
				ex.printStackTrace();
			}
			
			try {
				// 기타 뷰 사이즈 관련
				if ("1".equals(adData.isPopup())) { // 팝업여부에 따라 사이즈 설정.
					dialog = new Dialog(context);
					int popupWidth = Integer.parseInt(String.valueOf(Math.round((double) displayWidth * 1.0f)));
					int popupHeight = Integer.parseInt(String.valueOf(Math.round((double) displayHeight * 1.0f)));
					dialog.addContentView(adView, new ViewGroup.LayoutParams(dpToPx(context, popupWidth),dpToPx(context, popupHeight)));
				}  else {
					// The full-screen case uses a no-title theme and MATCH_PARENT, so the sizes
					// computed above play no part in it.
					dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
					dialog.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				Window dialogWindow = dialog.getWindow();
				// A missing or unparsable bg_color, or a payload that is empty or fails to parse,
				// leaves a transparent background.
				int backgroundColor = (!"".equals(colorCode)) ? Color.parseColor(colorCode) : Color.TRANSPARENT;
				dialogWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
				// Back-cancel destroys only the view; the adView field and the page state stay
				// until destroy or setData.
				dialog.setOnCancelListener(dialog -> {
					if(null == adView) return;
					adView.destroy("dialog setOnCancelListener()",true);
				});
				// The view's viewability request runs once the dialog is visible, then portrait is
				// forced after the current orientation is saved.
				dialog.setOnShowListener(dialog -> {
					if(null != adView) adView.reqeustViewability();
					originalOrientation = ((Activity) context).getRequestedOrientation();
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				});
				dialog.setOwnerActivity(((Activity)context));
				// Touches outside a popup do not close it; closing goes through back, an ad close
				// event or destroy.
				dialog.setCanceledOnTouchOutside(false);
				// Only the view this dialog shows is destroyed on dismiss: a request after a new
				// setData dismisses this dialog while adView already holds the new view.
				final AdManView shownView = adView;
				dialog.setOnDismissListener(dialog -> {
					if(null != adView && adView == shownView) adView.destroy("dialog setOnDismissListener()",true);
					((Activity)context).setRequestedOrientation(originalOrientation);
				});
				dialog.show();
			} catch(Exception ex) {
				MzLog.logView("ADMANPAGE_ACTIVITY_EXCEPTION");
				if (MzLog.ISLOG) ex.printStackTrace();
				MzLog.e(Log.getStackTraceString(ex));
            }
		} catch (Exception ex) {
			MzLog.logView("ADMANPAGE_ACTIVITY_EXCEPTION");
			if (MzLog.ISLOG) ex.printStackTrace();
			MzLog.e(Log.getStackTraceString(ex));
		}
	}
	
	public void setAutoFinish(String autoFinish) {
		this.autoFinish = autoFinish;	
	}
	
	public void onDestroy() {
		try {
			MzLog.logView("ADMANPAGE_ONDESTROY_EX " + this.toString());
			destroy("ondestroy()", true);
		} catch(Exception ex) {
			ErrorLogger.log(ex, new StringBuilder("admanpage.ondestroy : "));
		}
	}
	
	/**
	 * isFinish true tears down the view and clears all page state; false only forwards the message
	 * to the view.
	 */
	public final void destroy(String msg, boolean isFinish) {
		try {
			MzLog.d("admanpage destroy -> ".concat(msg));
			if (adData != null) {
				MzLog.d("admanpage id : " + adData.getId());
			}
			if (adView != null){
				adView.destroy("ADMANPAGE_ONDESTROY_", isFinish);
			}
			if (isFinish) {
				// adView is cleared before dismiss, so the dismiss listener finds it null and does
				// not destroy the view a second time.
				adView = null;
				if (dialog != null) dialog.dismiss();
				dialog = null;
				adPayload = "";
				downloadStatus = "-1";
				loading = false;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex, new StringBuilder("admanpage.destroy : "));
		}
	}

	/**
	 * If the handler or the listener is missing, the notice is dropped after logging. Otherwise a
	 * short-lived thread posts the callback to the main handler, and a null data uses a fixed
	 * fallback id instead of adData.getId().
	 */
	public final void notifyFail(Object obj, AdData data, String adType, String code, String message) {
		MzLog.logView("ADMANPAGE_FAIL_" + adType + " " + code + " " + this.toString());
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}
		if (listener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		final AdData adData = data;
		final String msg = message;
		final Object objNotify = obj;
		final String adTypeNotify = adType;
		final String codeNotify = code;

		// 실제 핸들러를 통해 리스너를 알리는 역할
	    Thread t = new Thread(
	    () -> {
			handler.post(() -> {
				if (adData != null) listener.onAdFailCode(objNotify, adData.getId(), adTypeNotify, codeNotify, msg);
				else listener.onAdFailCode(objNotify, "mezzointer", adTypeNotify, codeNotify, msg);
			});
		});
		t.start();
	}
	
	/**
	 * Dispatches in the same way as notifyFail; the payload reaches onAdSuccessCode as the
	 * message.
	 */
	public final void notifySuccess(Object obj, AdData data, String adType, String code, String message) {
		MzLog.logView("S_" + adType + "_" + code + " " + this.toString());
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}
		if (listener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		final AdData adData = data;
		final String msg = message;
		final Object objNotify = obj;
		final String adTypeNotify = adType;
		final String codeNotify = code;


		// 실제 핸들러를 통해 리스너를 알리는 역할
	    Thread t = new Thread(
	    () -> {
			handler.post(() -> {

				if (adData != null) listener.onAdSuccessCode(objNotify, adData.getId(), adTypeNotify, codeNotify, msg);
				else listener.onAdSuccessCode(objNotify, "mezzointer", adTypeNotify, codeNotify, msg);
			});
		});
		t.start();
	}

	/**
	 * Dispatches in the same way as notifyFail but carries only the object and message, with no ad
	 * id.
	 */
	public final void notifyPermission(Object obj, String message) {
		MzLog.logView("ADMANPAGE_PERMISSIONSETTING " + this.toString());
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}
		if (listener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		final String msg = message;
		final Object objNotify = obj;

		// 실제 핸들러를 통해 리스너를 알리는 역할
		Thread t = new Thread(
		() -> {
			handler.post(() -> {
				listener.onPermissionSetting(objNotify, msg);
			});
		});
		t.start();
	}


	/**
	 * Dispatches in the same way as notifyFail; the local adData is captured before the null
	 * checks, which changes nothing.
	 */
	public final void notifyEvent(Object obj, AdData data, String adType, String code, String message) {
		MzLog.logView("E_" + adType + " " + this.toString());
		final AdData adData = data;
        if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}
		if (listener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		final String msg = message;
		final Object objNotify = obj;
		final String adTypeNotify = adType;
		final String codeNotify = code;

		// 실제 핸들러를 통해 리스너를 알리는 역할
		Thread t = new Thread(
		() -> {
			handler.post(() -> {
				if (adData != null)  listener.onAdEvent(objNotify, adData.getId(), adTypeNotify, codeNotify, msg);
				else listener.onAdEvent(objNotify, "mezzointer", adTypeNotify, codeNotify, msg);
			});
		});
		t.start();
	}

	/**
	 * Dispatches in the same way as notifyFail. The log line includes the message, which for
	 * errors is the payload.
	 */
	public final void notifyError(Object obj, AdData data, String adType, String code, String message) {
		MzLog.logView("ERROR_" + adType + "_" + code + "_" + message);
		if (handler == null) {
			MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
			return;
		}
		if (listener == null) {
			MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
			return;
		}

		final AdData adData = data;
		final String msg = message;
		final Object objNotify = obj;
		final String adTypeNotify = adType;
		final String codeNotify = code;

		// 실제 핸들러를 통해 리스너를 알리는 역할
		Thread t = new Thread(
		() -> {
			handler.post(() -> {
				if (adData != null) listener.onAdErrorCode(objNotify, adData.getId(), adTypeNotify, codeNotify, msg);
				else listener.onAdErrorCode(objNotify, "mezzointer", adTypeNotify, codeNotify, msg);
			});
		});
		t.start();
	}

	/**
	 * Converts dp using the display density, e.g. 160 dp at density 2.0 gives 320 px. It returns 0
	 * if the resources cannot be read.
	 */
	public int dpToPx(Context context, float dp) {
		int pixel = 0;
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			pixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,metrics);
		} catch (Exception ex) {
			ErrorLogger.log(ex, new StringBuilder("AdManPage.dpToPx : "));
		}
		return pixel;
	}
}
