/*
 * Hosts one ad in a layout. `setData` must run before `request`: it stores the ad data, recomputes
 * interstitial sizes when the ad is not in a layout, and builds the loader that later makes the
 * request parameters. `request` checks the device and app state, posts web view creation to the
 * main thread, and fetches the advertising id. That id then flows through `requestAdWithDeviceIds`
 * into `mzWebview.requestAd`. Viewability and scroll trackers share `viewabilityState`, so the web
 * view's viewable flag is only set when it flips. `destroy` stops the trackers and can also tear
 * down the web view, and detaching from the window triggers it.
 */
package com.velviria.man.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenravan.sdk.advertising.GetAdidTask;
import com.fenravan.sdk.manager.AdRequestManager;
import com.fenravan.sdk.manager.AdSharedManager;
import com.fenravan.sdk.util.DeviceInfo;
import com.fenravan.sdk.util.DisplayUtils;
import com.fenravan.sdk.util.ErrorLogger;
import com.fenravan.sdk.util.MraidScrollCheck;
import com.fenravan.sdk.util.MraidScrollListener;
import com.fenravan.sdk.util.NetworkUtils;
import com.fenravan.sdk.util.Viewability;
import com.fenravan.sdk.util.ViewabilityListener;
import com.fenravan.sdk.webview.MzWebView;
import com.fenravan.sdk.webview.WebViewSetupTask;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class AdManView extends RelativeLayout {

	/**
	 * The current ad web view. `createWebView` creates it and replaces it on a repeated request,
	 * and `destroy` with `removeView` sets it back to null.
	 */
	public MzWebView mzWebview = null;
	/**
	 * Stays null when the constructor got null; `setData` then builds no loader and `request`
	 * fails with "Context is null".
	 */
	public Context context = null;
	public AdData adData;
	public AdListener adListener;
	public Viewability viewability;
	public AdRequestManager adLoader = null;
	public MraidScrollCheck mraidScrollCheck;
	/**
	 * Guards `addBannerView`, so the view is put into a parent once until `destroy` with
	 * `removeView` clears it.
	 */
	public boolean added;
	/**
	 * Bound to the main looper; web view creation and listener callbacks are posted here so they
	 * run on the UI thread.
	 */
	public Handler eventHandler = null;
	/**
	 * Passed to the background check and to `WebViewSetupTask`. It defaults to "1" and
	 * `isUsedBackgroundCheck` can change it.
	 */
	public String backgroundCheck = "1";

	/**
	 * When true, the `logView` and `devLog` traces in this class are skipped.
	 */
	public boolean pageRequested = false;

	/**
	 * -1 means unknown, 1 means visible was last reported and 0 means hidden was last reported.
	 * Both trackers compare against it, so `setViewable` runs only on a change. `request` and
	 * `destroy` reset it to -1.
	 */
	public int viewabilityState = -1;

	public AdManView(Context context) {
		this(context, null);
	}

	public AdManView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdManView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if (context != null) {
			this.context = context;
		} else {
			Log.e("MZ_", "admanview context is null");
		}
		added = false;
		backgroundCheck = "1";

		eventHandler = new Handler(Looper.getMainLooper());
	}

	public void setData(AdData adData, AdListener adListener) {

		try {
			this.adData = adData;
			this.adListener = adListener;
			if (context != null) {

				// Sizes are recomputed only for interstitials that are not in a layout ("0"); all
				// other ads keep the area sizes already in `adData`.
				if ("0".equals(adData.getIsInLayout())) {
					float deviceWidth = DisplayUtils.getDeviceWidth(context);
					float deviceHeight = DisplayUtils.getDeviceHeight(context);

					MzLog.d(adData.toString());
					MzLog.d("device width : " + deviceWidth);
					MzLog.d("device height : " + deviceHeight);

					// 전면광고면 다시 width,height 계산해야함.
					if (adData.getApiMode().equals(AdConfig.API_INTER)) {

						MzLog.d("전면광고는 내부적으로 다시 계산한다. ");

						int newDeviceWidth = 0;
						int newDeviceHeight = 0;

						// Popup keeps a 2:3 box. Height is 1.5 times the width; if `calculateSize`
						// gives 400, the height is 600. If that exceeds the screen height, the
						// height is sized from the screen height instead and the width becomes
						// height / 1.5.
						if ("1".equals(adData.isPopup())) {
							// 팝업

							newDeviceWidth = NetworkUtils.calculateSize(160, deviceWidth);
							newDeviceHeight = (int) (newDeviceWidth * 1.5);

							if (newDeviceHeight > deviceHeight) {
								newDeviceHeight = NetworkUtils.calculateSize(240,
										deviceHeight);
								newDeviceWidth = (int) (newDeviceHeight / 1.5);
							}

						} else {
							// 전면
							float aspectRatio = deviceHeight / deviceWidth;
							// Full screen keeps a height/width ratio of at least 1.5. A 1000x1200
							// screen has ratio 1.2, so the width becomes (int)(1200 / 1.5) = 800
							// and the area is 800x1200. A 1080x2400 screen (ratio about 2.22) is
							// kept as is.
							if (aspectRatio < 1.5) {
								aspectRatio = (float) 1.5;
								deviceWidth = (int) (deviceHeight / (double) aspectRatio);
							}

							newDeviceWidth = (int) deviceWidth;
							newDeviceHeight = (int) deviceHeight;

						}
						MzLog.d("inter width : " + newDeviceWidth);
						MzLog.d("inter height : " + newDeviceHeight);

						adData.setAdAreaWidth(newDeviceWidth);
						adData.setAdAreaHeight(newDeviceHeight);

					}

				}

				MzLog.d(adData.toString());

				// `requestAdWithDeviceIds` later builds its parameters with this loader, so
				// `setData` has to finish before a request.
				adLoader = new AdRequestManager(context, adData);

			} else {
				Log.e("MZ_", "Context is null");
			}
		} catch (Exception e) {
			// A null `adData` fails at `getIsInLayout` and lands here. It is only logged: the
			// listener is not told, and no loader is built.
			ErrorLogger.logError(e, new StringBuilder("adSharedManager.checkAdCall : "));
		}
	}

	public void isUsedBackgroundCheck(String value) {
		backgroundCheck = value;
	}

	public void requestPage(boolean isPage) {
		pageRequested = isPage;
	}

	public void request(Handler asyncHandler) {
		MzLog.e("AdManView request");

		// Modes other than the four checked below keep this default of "1".
		String backgroundCheckInit = "1";

		viewabilityState = -1;

		try {
			if (context == null) {
				notifyAdFail(this, adData, "error",
						AdResponseCode.Status.ERROR, "Context is null");
				return;
			}

			if (adData == null) {
				notifyAdFail(this, null, "error",
						AdResponseCode.Status.ERROR, "adData is null");
				return;
			}

			if (AdConfig.API_BANNER.equals(adData.getApiMode())) {
				backgroundCheckInit = backgroundCheck;
			} else if (AdConfig.API_INTER.equals(adData.getApiMode())) {
				backgroundCheckInit = backgroundCheck;
			} else if (AdConfig.API_ENDING.equals(adData.getApiMode())) {
				backgroundCheckInit = backgroundCheck;
			} else if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {
				backgroundCheckInit = backgroundCheck;
			}

			// Interstitials log the version only when they are in a layout; every other mode
			// always logs it.
			if (!AdConfig.API_INTER.equals(adData.getApiMode())) {
				AdConfig.showVersion(context, "R " + this.toString() + " ::: "
						+ MzLog.buildLogInfo(), adData, backgroundCheckInit,
						"-1");
			} else {
				if (AdConfig.API_INTER.equals(adData.getApiMode())
						&& "1".equals(adData.getIsInLayout())) {
					AdConfig.showVersion(context, "R " + this.toString()
							+ " ::: " + MzLog.buildLogInfo(), adData,
							backgroundCheckInit, "-1");
				}
			}

			// 스크린 꺼진상태 확인
			boolean screenOff = !NetworkUtils.isScreenOn(context);

			// The checks run in this order: screen off, app in background, `passCheck`, online.
			// The first one that fails reports its own status and returns before any web view is
			// created.
			if (screenOff) {
				MzLog.d("AdManView 화면 꺼짐상태");
				notifyAdFail(this, adData,
						"device_screen_off", AdResponseCode.Status.DEVICE_SCREEN_OFF,
						"");
				return;
			}

			boolean inBackground = NetworkUtils.isBackground(context,
					backgroundCheckInit);

			MzLog.e("admanview 화면 켜짐상태");

			if (inBackground) {
				MzLog.d("AdManView app background");
				notifyAdFail(this, adData,
						"app_lifecycle_back", AdResponseCode.Status.APP_LIFECYCLE_BACK,
						"");
				return;
			} else {
				MzLog.e("AdManView app foreground");
				if (!adData.passCheck()) {
					// 네트워크 권한 설정 오류
					notifyAdFail(this, adData,
							"device_setting_error",
							AdResponseCode.Status.DEVICE_SETTING_ERROR, "");
					return;
				} else {

					MzLog.d("isonline : " + NetworkUtils.isOnline(context));

					boolean online = NetworkUtils.isOnline(context);
					if (!online) {
						// 네트워크 오류
						notifyAdFail(this, adData,
								"devicenetworkerror",
								AdResponseCode.Status.DEVICE_NETWORK_ERROR, "");
						return;
					}
				}
			}
		} catch (Exception e) {
			// An unexpected error during the checks is reported as ERROR with its stack trace, and
			// the request stops.
			notifyAdFail(this, adData, "error",
					AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
			ErrorLogger.logError(e, new StringBuilder("adSharedManager.checkAdCall : "));
			return;
		}

		try {
			// net 포스트 전송.
			AdSharedManager sharedManager = new AdSharedManager();

			// The web view is only posted for creation here. The callback below needs `mzWebview`
			// to be set when it runs, or it reports "webview is null".
			scheduleCreateWebView();

			new GetAdidTask(context, (adId, isLimit) -> {
				requestAdWithDeviceIds(sharedManager, adId, isLimit);
			}).start();
		} catch (Exception e) {
			// If reporting the failure throws, it is reported once more and logged through
			// `ErrorLogger`.
			try {
				notifyAdFail(this, adData, "error",
						AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
				MzLog.e("adSharedManager.checkAdCall : "
						+ Log.getStackTraceString(e));
			} catch (Exception ce) {
				notifyAdFail(this, adData, "error",
						AdResponseCode.Status.ERROR, Log.getStackTraceString(ce));
				ErrorLogger.logError(ce, new StringBuilder("adSharedManager.checkAdCall : "));
			}
		}

	}

	public void addBannerView(ViewGroup layout) {
		// Repeated calls do nothing until destroy with removeView set resets added.
		if (!added) {

			// An Android view can have only one parent, so it is detached first; `addView` would
			// otherwise throw `IllegalStateException`.
			if (this.getParent() != null) {
				((ViewGroup) this.getParent()).removeView(AdManView.this);
			}

			if (!pageRequested) {
				MzLog.logView("ADD " + this.toString() + " " + layout.toString());
			}

			layout.addView(this);

			added = true;
		}
	}

	public void onDestroy() {

		// Logs a "D" entry with the same background flag, then does a full teardown that also
		// removes the web view.
		AdConfig.showVersion(AdManView.this.context, "D " + this.toString()
				+ " ::: " + MzLog.buildLogInfo(), adData, backgroundCheck, "-1");

		destroy("ONDESTROY", true);
	}

	public void destroy(String reason, boolean removeView) {
		MzLog.d("admanview destroy -> " + reason);

		// The trackers are always stopped, whichever way `removeView` is set.
		viewabilityState = -1;
		destroyViewability();
		destroyMraidScroll();

		// With removeView false, only the viewability and scroll trackers are stopped, and the web
		// view stays loaded.
		if (removeView) {

			// The web view is destroyed and dropped and every child is removed. Clearing `added`
			// lets `addBannerView` attach the view again.
			if (mzWebview != null) {
				mzWebview.destroy();
			}
			mzWebview = null;

			AdManView.this.removeAllViews();
			added = false;
		}
	}

	public void omChangeVolume(float currentVolume) {

		// Volume is forwarded only for movie-mode ads whose web view has an `omManager` and ad
		// data.
		if (mzWebview != null) {
			if (null != mzWebview.omManager) {
				if (mzWebview.adData != null) {
					if (AdConfig.API_MOVIE.equals(mzWebview.adData.getApiMode())) {
						mzWebview.omManager.changeVolume(currentVolume);
					}
				}
			}
		}

	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		MzLog.e("onWindowFocusChanged hasWindowFocus : " + hasWindowFocus);

		if (!pageRequested) {
			MzLog.devLog("OVERRIDE_ONWINDOWFOCUSCHANGED_" + hasWindowFocus + " "
					+ this.toString());
		}

		// Each tracker gets its status reset and the new focus flag before it rechecks, so a focus
		// change is re-evaluated right away.
		if (viewability != null) {
			this.viewability.status = "none";
			this.viewability.hasWindowFocus = hasWindowFocus;
			this.viewability.check();
		}

		if (mraidScrollCheck != null) {
			mraidScrollCheck.status = "statusnone";
			mraidScrollCheck.hasWindowFocus = hasWindowFocus;
			mraidScrollCheck.visibleCheck();
		}
	}

	public void onResume() {
		// Rechecks visibility and resumes the web view; each step is skipped when its object is
		// missing.
		if (viewability != null) {
			viewability.check();
		}
		if (mraidScrollCheck != null) {
			this.mraidScrollCheck.visibleCheck();
		}
		if (mzWebview != null) {
			mzWebview.resume();
		}
	}

	@Override
	// 광고뷰가 지워졌을때 호출됨.
	// destroy시점 처리는 여기서 넣어준다.
	public void onDetachedFromWindow() {

		if (!pageRequested) {
			MzLog.devLog("DETACHED " + this.toString());
		}

		MzLog.d("banner : ondetachedfromwindow");
		// Leaving the window fully destroys the web view and trackers, and then a "destroy" event
		// goes to the listener. The super call comes last.
		destroy("ondetachedfromwindow()", true);
		notifyAdDestroy(this, adData);
		super.onDetachedFromWindow();
	}

	public void onPause() {

		if (!pageRequested) {
			MzLog.devLog("AD_P " + this.toString());
		}

		MzLog.d("admanview onPause");
		// Only the web view is paused; the trackers keep running.
		if (mzWebview != null) {
			mzWebview.pause();
		}
	}

	public void checkViewability(int viewabilityTime, boolean mraid) {
		// Any earlier tracker is dropped first. A viewability tracker is made only when
		// `viewabilityTime` is above 0, while the scroll tracker is set up by `mraid` alone.
		this.destroyViewability();
		MzLog.d("AdManView : va viewability_time : " + viewabilityTime);
		if (viewabilityTime > 0) {
			viewability = new Viewability(context);
			viewability.viewabilityTime = viewabilityTime;
			viewability.listener = new ViewabilityListener() {
				@Override
				public void visible(int percent) {
					MzLog.d("AdManView : va visible");

					if (mzWebview != null) {
						// The viewable flag is driven from here only for MRAID ads; other ads just
						// get the impression call.
						if (mraid && viewabilityState != 1) {
							viewabilityState = 1;
							mzWebview.setViewable(true);
						}
					} else {
						MzLog.e("viewability : visible mzWebview is null");
					}
				}

				@Override
				public void impression() {
					MzLog.d("AdManView : va impression");

					// The tracker is dropped before the bridge call, so a new impression needs
					// another `checkViewability`.
					destroyViewability();

					if (mzWebview != null && mzWebview.webviewArea != null
							&& mzWebview.bridgeCall != null && mzWebview.handler != null) {
						mzWebview.bridgeCall.javascriptCall(mzWebview.handler,
								mzWebview.webviewArea, "bridgeViewabilityCall");

						MzLog.devLog("V " + mzWebview.adView.toString());
					}
				}

				@Override
				public void hide() {
					MzLog.d("AdManView : va hide");
					if (mzWebview != null) {
						if (mraid && viewabilityState != 0) {
							viewabilityState = 0;
							mzWebview.setViewable(false);
						}
					} else {
						MzLog.e("viewability : hide mzWebview is null");
					}
				}
			};

			reqeustViewability();
		}
		// Runs even when `viewabilityTime` is 0, so MRAID ads still get scroll-based viewable
		// updates.
		checkMraidScroll(mraid);
	}

	public void checkMraidScroll(boolean isMraid) {
		this.destroyMraidScroll();
		if (isMraid) {
			mraidScrollCheck = new MraidScrollCheck(context);
			mraidScrollCheck.listener = new MraidScrollListener() {
				@Override
				public void visible(int percent) {
					MzLog.d("AdManView : mraidScrollcheck visible");

					if (mzWebview != null) {
						// Without the MRAID guard used in the viewability listener, since this
						// tracker only exists for MRAID ads.
						if (viewabilityState != 1) {
							viewabilityState = 1;
							mzWebview.setViewable(true);
						}
					} else {
						MzLog.e("MraidScrollListener : visible mzWebview is null");
					}
				}

				@Override
				public void hide() {
					MzLog.d("AdManView : mraidScrollcheck hide");

					if (mzWebview != null) {
						if (viewabilityState != 0) {
							viewabilityState = 0;
							mzWebview.setViewable(false);
						}
					} else {
						MzLog.e("MraidScrollListener : hide mzWebview is null");
					}

				}

				@Override
				public void percent(int exposurePercent) {

					// Exposure goes to the page as a string through `bridgeExposureEvent`; 75 is
					// sent as "75".
					if (mzWebview != null) {
						String percent = Integer.toString(exposurePercent);

						if (mzWebview.adData == null) {
							MzLog.e("bridgeExposureEvent : adData is null");
							return;
						}

						// Only interstitial, banner and ending ads get exposure events; other
						// modes return after logging.
						if (!AdConfig.API_INTER.equals(mzWebview.adData.getApiMode())
								&& !AdConfig.API_BANNER.equals(mzWebview.adData.getApiMode())
								&& !AdConfig.API_ENDING.equals(mzWebview.adData.getApiMode())) {
							MzLog.e("bridgeExposureEvent : AdConfig.API is "
									+ mzWebview.adData.getApiMode());
							return;
						}

						if (mzWebview.webviewArea == null || mzWebview.bridgeCall == null
								|| mzWebview.handler == null) {
							MzLog.e("bridgeExposureEvent : webviewArea is "
									+ mzWebview.webviewArea);
							MzLog.e("bridgeExposureEvent : bridgeCall is "
									+ mzWebview.bridgeCall);
							return;
						}

						mzWebview.bridgeCall.javascriptCall(mzWebview.handler,
								mzWebview.webviewArea, "bridgeExposureEvent",
								new String[] { percent });
					} else {
						MzLog.e("MraidScrollListener : percent mzWebview is null");
					}
				}
			};
			// Tracking starts against this layout.
			mraidScrollCheck.startCheck(AdManView.this);

		} else {
			MzLog.e("MraidScrollListener : isMraid is " + isMraid);
		}
	}

	public void reqeustViewability() {
		MzLog.d("AdManView : reqeustViewability");
		if (viewability != null) {
			MzLog.d("AdManView : Viewability reqeustViewability");
			// Starts the viewability tracker on this view.
			viewability.start(this);
		}
		if (mraidScrollCheck != null) {
			// A scroll tracker with no `checkView` is stopped instead of checked.
			if (mraidScrollCheck.checkView != null) {
				mraidScrollCheck.visibleCheck();
			} else {
				MzLog.e("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
				mraidScrollCheck.stopCheck();
			}
		}
	}

	public void destroyViewability() {
		MzLog.e("destroyViewability");
		if (viewability != null) {
			MzLog.d("va destroy");
			// The tracker is cancelled and stopped, then dropped, so later calls here do nothing.
			viewability.cancel();
			viewability.stop();
			viewability = null;
		}
	}

	public void destroyMraidScroll() {
		MzLog.e("destroyMraidScroll");
		if (mraidScrollCheck != null) {
			MzLog.d("MraidScrollcheck destroy");
			mraidScrollCheck.stopCheck();
			mraidScrollCheck = null;
		}
	}

	/**
	 * Delivers failures to the listener on the main thread. It returns after only logging when
	 * there is no handler or no listener. A null `adData` is reported under the id
	 * "defaultbanner".
	 */
	public final void notifyAdFail(AdManView adManView, final AdData adData,
			final String type, final String errorCode,
			final String errorMessage) {

		if (!pageRequested) {
			MzLog.logView("F_" + type + " " + errorCode + " "
					+ this.toString());
		}

		if (eventHandler == null) {
			MzLog.logView("ADMANVIEW_EVENTHANDLER_NULL");
			return;
		}

		if (adListener == null) {
			MzLog.logView("ADMANVIEW_ADLISTENER_NULL");
			return;
		}

		// A short-lived thread posts to the main looper. The listener is read again when the post
		// runs, since the field can change or be cleared meanwhile.
		new Thread(() -> eventHandler.post(() -> {
			if (adListener != null) {
				if (adData != null) {
					adListener.onAdFailCode(adManView, adData.getId(), type,
							errorCode, errorMessage);
				} else {
					adListener.onAdFailCode(adManView, "defaultbanner", type,
							errorCode, errorMessage);
				}
			}
		})).start();
	}

	/**
	 * Delivers a fixed "destroy" type and status with empty JSON, using the same main-thread post
	 * and "defaultbanner" fallback as `notifyAdFail`.
	 */
	public final void notifyAdDestroy(AdManView adManView, final AdData adData) {
		final String type = "destroy";
		final String status = "destroy";
		final String jsonDataString = "";

		MzLog.d("onAdEvent type " + type + " status " + status
				+ " jsonDataString " + jsonDataString);

		if (!pageRequested) {
			MzLog.logView("E_destroy " + this.toString());
		}

		if (eventHandler == null) {
			MzLog.logView("ADMANVIEW_EVENTHANDLER_NULL");
			return;
		}

		if (adListener == null) {
			MzLog.logView("ADMANVIEW_ADLISTENER_NULL");
			return;
		}

		new Thread(() -> eventHandler.post(() -> {
			if (adListener != null) {
				if (adData != null) {
					adListener.onAdEvent(adManView, adData.getId(), type,
							status, jsonDataString);
				} else {
					adListener.onAdEvent(adManView, "defaultbanner", type, status,
							jsonDataString);
				}
			}
		})).start();
	}

	public final void scheduleCreateWebView() {
		MzLog.d("createWebView");
		// Posted, so when called on the main thread the web view is built after the caller
		// returns.
		eventHandler.post(this::createWebView);
	}

	public final void createWebView() {
		try {
			// A repeated request replaces the earlier web view, which is torn down and taken out
			// of this layout first.
			if (mzWebview != null) {
				// The old web view's area is removed from this layout before the new one is added.
				mzWebview.destroy();
				removeView(mzWebview.webviewArea);
			}
			mzWebview = new MzWebView(AdManView.this.context,
					adData);
			MzLog.d("MZWebview: setting");
			// The wrapper reads `adListener` at callback time, so a listener set later by
			// `setData` receives web view events. Each event is traced unless `pageRequested` is
			// set.
			mzWebview.adListener = new AdListener() {

				@Override
				public void onAdSuccessCode(Object adManView, String id, String type,
						String status, String jsonDataString) {
					if (!pageRequested) {
						MzLog.logView("S_" + type + "_" + status + " "
								+ AdManView.this.toString());
					}

					if (adListener != null) {
						adListener.onAdSuccessCode(adManView, id, type,
								status, jsonDataString);
					}
				}

				@Override
				public void onAdFailCode(Object adManView, String id, String type,
						String status, String jsonDataString) {
					if (!pageRequested) {
						MzLog.logView("F_" + type + "_" + status + " "
								+ AdManView.this.toString());
					}

					if (adListener != null) {
						adListener.onAdFailCode(adManView, id, type, status,
								jsonDataString);
					}
				}

				@Override
				public void onAdErrorCode(Object adManView, String id, String type,
						String status, String jsonDataString) {
					if (!pageRequested) {
						MzLog.logView("ERR_" + type + "_" + status + " "
								+ AdManView.this.toString());
					}

					if (adListener != null) {
						adListener.onAdErrorCode(adManView, id, type, status,
								jsonDataString);
					}
				}

				@Override
				public void onAdEvent(Object adManView, String id, String type,
						String status, String jsonDataString) {
					if (!pageRequested) {
						MzLog.logView("E_" + type + " " + AdManView.this.toString());
					}

					if (adListener != null) {
						adListener.onAdEvent(adManView, id, type, status,
								jsonDataString);
					}
				}

				@Override
				public void onPermissionSetting(Object adManView, String permission) {
					if (!pageRequested) {
						MzLog.logView("P " + AdManView.this.toString());
					}

					if (adListener != null) {
						adListener.onPermissionSetting(adManView, permission);
					}
				}
			};
			// Set before setup is posted; the impression code later reads `adView` back from the
			// web view.
			mzWebview.adView = this;
			// Setup is posted to the web view's own handler, so it runs after this method has
			// added the area.
			mzWebview.handler.post(new WebViewSetupTask(mzWebview, AdManView.this,
					backgroundCheck));

			MzLog.d("MZWebview: getWebviewArea");
			addView(mzWebview.webviewArea);
		} catch (Exception e) {
			// A failure while building the web view is reported as ERROR and logged.
			notifyAdFail(this, adData, "error",
					AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
			ErrorLogger.logError(e, new StringBuilder("createWebView : "));
		}
	}

	public final void requestAdWithDeviceIds(AdSharedManager sharedManager, String adId,
										boolean isLimit) {
		String storedAdId = "";
		String storedSid = "";

		boolean adIdChanged;

		// When ad tracking is limited, the id is blanked, so no advertising id is sent or saved.
		if (isLimit) {
			adId = "";
		}
		DeviceInfo.adid = adId;

		storedSid = getInitInfo(AdManView.this.context, "sid");
		DeviceInfo.sid = storedSid;

		storedAdId = getInitInfo(AdManView.this.context, "did");

		// The saved "did" is read before `saveDeviceInfo`, so this compares against the previous
		// run. It is true when the id differs, and only the ad_plus body receives it.
		adIdChanged = !DeviceInfo.adid.equals(storedAdId);

		MzLog.d("MzConfig.isLimit " + isLimit);
		MzLog.d("MzConfig.device.adid " + DeviceInfo.adid);
		MzLog.d("MzConfig.device.file.adid " + storedAdId);

		MzLog.d("MzConfig.device.file.sid " + DeviceInfo.sid);

		AdSharedManager.saveDeviceInfo(AdManView.this.context, DeviceInfo.adid, DeviceInfo.sid);

		String[] params1 = null;
		String[] params2 = null;

		// All parameter building and the request need the web view; without it the request fails
		// as "webview is null".
		if (mzWebview != null) {
			Context fileContext = AdManView.this.context;
			String installationId;
			// 설치 시 한 번 생성한 ID를 파일에 보관하고 재사용한다.
			synchronized (AdSharedManager.class) {
				MzLog.d("context.getFilesDir()     " + fileContext.getFilesDir());
				if ((installationId = AdSharedManager.installationId) == null) {
					File installation = new File(fileContext.getFilesDir(), "INSTALLATION");
					try {
						if (!installation.exists()) {
							FileOutputStream out = new FileOutputStream(installation);
							out.write(UUID.randomUUID().toString().getBytes());
							out.close();
						}
						RandomAccessFile file = new RandomAccessFile(installation, "r");
						byte[] bytes = new byte[(int) file.length()];
						file.readFully(bytes);
						file.close();
						AdSharedManager.installationId = installationId = new String(bytes);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}

			// The ad_plus server takes a base param and a body. The other servers take base and
			// ssp params. Errors here are logged and reported as 499.
			try {
				// Each branch makes a pair of parameter arrays for `requestAd`: ad_plus gets
				// "param" and "body", others get "mparam" and "sspparam".
				if (adData.getServerType().equals("ad_plus")) {
					String adPlusParams = adLoader.makeParam(
							DeviceInfo.adid, DeviceInfo.sid, installationId, "base");
					params1 = new String[] { "param", adPlusParams };
					adPlusParams = adLoader.makeBody(DeviceInfo.adid,
							DeviceInfo.sid, installationId, adIdChanged);
					params2 = new String[] { "body", adPlusParams };
				} else {
					String params = adLoader.makeParam(DeviceInfo.adid,
							DeviceInfo.sid, installationId, "base");
					params1 = new String[] { "mparam", params };
					params = adLoader.makeParam(DeviceInfo.adid, DeviceInfo.sid,
							installationId, "ssp");
					params2 = new String[] { "sspparam", params };
				}
				mzWebview.requestAd(params1, params2, adData, DeviceInfo.adid, installationId,
						eventHandler);
			} catch (Exception e) {
				notifyAdFail(AdManView.this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
				ErrorLogger.logError(e, new StringBuilder("AdManview requestAD: "));
			}

		} else {
			notifyAdFail(AdManView.this, adData,
					"error", AdResponseCode.Status.ERROR,
					"webview is null");
			MzLog.e("adSharedManager.checkAdCall : webview is null");
		}
	}

	/**
	 * Reads from the private "AdManData" preferences; `requestAdWithDeviceIds` uses it for "sid"
	 * and "did".
	 */
	private String getInitInfo(Context context, String key) {
		try {
			// A missing key or any error gives "", which then counts as no stored id.
			SharedPreferences preferences = context.getSharedPreferences("AdManData", Context.MODE_PRIVATE);
			if (preferences == null) {
				return "";
			}
			MzLog.d("getInitInfo : " + key);
			return preferences.getString(key, "");
		} catch (Exception e) {
			ErrorLogger.logError(e, new StringBuilder("AdSharedManager.getInitInfo : "));
			return "";
		}
	}
}
