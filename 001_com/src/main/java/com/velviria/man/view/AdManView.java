/*
 * Hosts a web-view ad inside a RelativeLayout: it checks device and app state, obtains the
 * advertising ID, builds request parameters and hands them to the web view, then relays its
 * callbacks to the app listener. The expected order is setData, then request. request posts web
 * view creation to the main looper and starts an AdvertisingIdTask whose callback runs
 * checkAdCall, which needs mzWebView already set. Identifiers are shared through the static fields
 * MzConfig.adId, MzConfig.sid and DeviceIdentifiers.installationId. Two checkers, for viewability
 * and MRAID scrolling, share viewabilityState so the web view is told of each visibility change
 * only once.
 */
package com.velviria.man.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenravan.sdk.util.ErrorLogger;
import com.fenravan.sdk.util.MraidScrollListener;
import com.fenravan.sdk.util.MraidScrollChecker;
import com.fenravan.sdk.util.MzConfig;
import com.fenravan.sdk.util.ViewabilityListener;
import com.fenravan.sdk.util.ViewabilityChecker;
import com.fenravan.sdk.util.ScreenUtil;
import com.fenravan.sdk.util.UrlOpener;
import com.fenravan.sdk.core.DeviceIdentifiers;
import com.fenravan.sdk.core.AdController;
import com.fenravan.sdk.webview.AdWebViewSetup;
import com.fenravan.sdk.webview.MzWebView;
import com.fenravan.sdk.advertisingid.AdvertisingIdTask;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 광고를 출력하는 광고 뷰 클래스
 *
 */

public class AdManView extends RelativeLayout {

	/**
	 * Current ad web view. setupWebView replaces it and destroy(…, true) clears it; checkAdCall,
	 * the checkers and the lifecycle methods all test it for null first.
	 */
	public MzWebView mzWebView;
	public Context context;
	public AdData adData;
	public AdListener adListener;
	/**
	 * Built by setData from the sized adData and used by checkAdCall to build the query and body
	 * parameters.
	 */
	public AdController adController;
	/**
	 * Stops addBannerView from attaching twice; only destroy with removeView true resets it.
	 */
	public boolean isAdded;
	/**
	 * Main-looper handler: every listener notification from notifyAdFailCode and notifyAdEvent is
	 * posted here, and checkAdCall passes it to the web view request.
	 */
	public Handler handler;
	public ViewabilityChecker viewabilityChecker;
	public MraidScrollChecker mraidScrollChecker;
	/**
	 * Defaults to "1". request and setupWebView read it for the background test, AdWebViewSetup
	 * and showVersion, so isUsedBackgroundCheck must be called before request.
	 */
	public String backgroundCheck;

	/**
	 * When true, the MzLog.logView and devLog trace lines in this class are skipped.
	 */
	public boolean pageRequest;

	/**
	 * -1: none
	 * 1: visible
	 * 0: hidden
	 */
	public int viewabilityState = -1;

	public AdManView(Context context) {
		this(context, null);
	}

	public AdManView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * A null context is only logged here; request later reports it to the listener as "Context is
	 * null".
	 */
	public AdManView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.mzWebView = null;
		this.context = null;
		this.adController = null;
		this.isAdded = false;

		if(context != null) {
			this.context = context;
		} else {
			Log.e("MZ_", "admanview context is null");
		}

		backgroundCheck = "1";
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Returns quietly when the handler or listener is null. Otherwise the failure reaches the
	 * listener later on the main looper and never inside the caller's stack. A null adData is
	 * reported under a fixed id string.
	 */
	public final void notifyAdFailCode(final Object object, final AdData adData, final String type, final String code, final String message) {
		if (!pageRequest) {
			MzLog.logView("F_" + type + " " + code + " " + this.toString());
		}
		if(handler == null) {
			MzLog.logView("ADMANVIEW_EVENTHANDLER_NULL");
			return;
		}
		if(adListener == null) {
			MzLog.logView("ADMANVIEW_ADLISTENER_NULL");
			return;
		}
 		// The new thread only posts to the main handler, so the listener callback runs later on
 		// the main looper.
 		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(adData != null) {
							adListener.onAdFailCode(object, adData.getId(), type, code, message);
						} else {
							adListener.onAdFailCode(object, "mezzobanner", type, code, message);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Posting means setupWebView runs on the main thread after the current message, not inside
	 * this call.
	 */
	public final void createWebView() {
		MzLog.d("createWebView");
		handler.post(new Runnable() {
			@Override
			public void run() {
				setupWebView();
			}
		});
	}

	public final void setupWebView() {
		try {
			// A repeated request replaces the earlier web view, which is torn down and taken out
			// of this layout first.
			if (this.mzWebView != null) {
				this.mzWebView.destroy();
				removeView(this.mzWebView.webView);
			}
			// The web view is built from the current adData, so setData has to have run before
			// this.
			final MzWebView mzWebView = new MzWebView(context, adData);
			this.mzWebView = mzWebView;
			String backgroundCheck = this.backgroundCheck;

			// This wrapper logs each callback with its prefix, unless pageRequest is set, and then
			// forwards it. It reads AdManView.this.adListener at callback time, so a listener
			// swapped in by a later setData call still gets the events.
			AdListener adListener = new AdListener() {
				@Override
				public void onAdSuccessCode(Object adObject, String adId, String type, String status,
										String jsonDataString) {
					if (!pageRequest) {
						MzLog.logView(
								"S_" + type + "_" + status + " " + AdManView.this.toString());
					}
					AdListener adListener;
					// Copying the field into a local makes the null check and the call use the
					// same reference.
					if ((adListener = AdManView.this.adListener) != null) {
						adListener.onAdSuccessCode(adObject, adId, type, status, jsonDataString);
					}
				}

				@Override
				public void onAdFailCode(Object adObject, String adId, String type, String status,
									 String jsonDataString) {
					if (!pageRequest) {
						MzLog.logView(
								"F_" + type + "_" + status + " " + AdManView.this.toString());
					}
					AdListener adListener;
					if ((adListener = AdManView.this.adListener) != null) {
						adListener.onAdFailCode(adObject, adId, type, status, jsonDataString);
					}
				}

				@Override
				public void onAdErrorCode(Object adObject, String adId, String type, String status,
									  String jsonDataString) {
					if (!pageRequest) {
						MzLog.logView(
								"ERR_" + type + "_" + status + " " + AdManView.this.toString());
					}
					AdListener adListener;
					if ((adListener = AdManView.this.adListener) != null) {
						adListener.onAdErrorCode(adObject, adId, type, status, jsonDataString);
					}
				}

				@Override
				public void onAdEvent(Object adObject, String adId, String type, String status,
								  String jsonDataString) {
					if (!pageRequest) {
						MzLog.logView("E_" + type + " " + AdManView.this.toString());
					}
					AdListener adListener;
					if ((adListener = AdManView.this.adListener) != null) {
						adListener.onAdEvent(adObject, adId, type, status, jsonDataString);
					}
				}

				@Override
				public void onPermissionSetting(Object adObject, String jsonDataString) {
					if (!pageRequest) {
						MzLog.logView("P " + AdManView.this.toString());
					}
					AdListener adListener;
					if ((adListener = AdManView.this.adListener) != null) {
						adListener.onPermissionSetting(adObject, jsonDataString);
					}
				}
			};

			MzLog.d("MZWebview: setting");
			mzWebView.adListener = adListener;
			mzWebView.adManView = this;
			mzWebView.mainHandler.post(new AdWebViewSetup(mzWebView, this, backgroundCheck));
			MzLog.d("MZWebview: getWebviewArea");
			addView(this.mzWebView.webView);
		} catch(Exception e) {
			// Any failure while building the web view goes to the listener as ERROR with the stack
			// trace, and is also logged.
			notifyAdFailCode(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
			ErrorLogger.logException(e, new StringBuilder("createWebView : "));
		}
	}

	/**
	 * Runs as the AdvertisingIdTask callback. It publishes the ad ID and the stored sid to
	 * MzConfig, compares the ID with the stored "did", saves the identifiers, makes sure there is
	 * an installation ID, and asks the web view to load.
	 */
	public final void checkAdCall(DeviceIdentifiers deviceIdentifiers, String did, boolean isLimit) {
		// With limited ad tracking the empty string is used as the ad ID everywhere after this,
		// including the saved identifiers.
		if(isLimit) did = "";
		MzConfig.adId = did;

		String sid;
		try {
			SharedPreferences preferences = context.getSharedPreferences("AdManData", Context.MODE_PRIVATE);
			if (preferences == null) {
				sid = "";
			} else {
				MzLog.d("getInitInfo : sid");
				sid = preferences.getString("sid", "");
			}
		} catch (Exception e) {
			ErrorLogger.logException(e, new StringBuilder("AdSharedManager.getInitInfo : "));
			sid = "";
		}
		MzConfig.sid = sid;

		String prefid;
		try {
			SharedPreferences preferences = context.getSharedPreferences("AdManData", Context.MODE_PRIVATE);
			if (preferences == null) {
				prefid = "";
			} else {
				MzLog.d("getInitInfo : did");
				prefid = preferences.getString("did", "");
			}
		} catch (Exception e) {
			ErrorLogger.logException(e, new StringBuilder("AdSharedManager.getInitInfo : "));
			prefid = "";
		}
		boolean isDifferent = false;

		// This comparison comes before saveIdentifiers, so it tests the ID read from preferences
		// above. Example: stored "" and isLimit true give adId "", which makes isDifferent false.
		// Only the ad_plus body parameters use it.
		isDifferent = !MzConfig.adId.equals(prefid);

		MzLog.d("MzConfig.isLimit " + isLimit);
		MzLog.d("MzConfig.device.adid " + MzConfig.adId);
		MzLog.d("MzConfig.device.file.adid " + prefid);
		MzLog.d("MzConfig.device.file.sid " + MzConfig.sid);

		DeviceIdentifiers.saveIdentifiers(context, MzConfig.adId, MzConfig.sid);

		// Without a web view nothing is requested, and the listener gets ERROR with "webview is
		// null".
		if (mzWebView != null) {
			String serial;
			// 설치별 고유 ID를 파일에서 읽고, 없으면 새로 만든다
			synchronized (DeviceIdentifiers.class) {
				MzLog.d("context.getFilesDir()     " + context.getFilesDir());
				if ((serial = DeviceIdentifiers.installationId) == null) {
					File file = new File(context.getFilesDir(), "INSTALLATION");
					try {
						// A random UUID is written only when the file is missing. The file is then
						// read back in full, so the same ID is reused on later runs.
						if (!file.exists()) {
							FileOutputStream stream = new FileOutputStream(file);
							stream.write(UUID.randomUUID().toString().getBytes());
							stream.close();
						}
						RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
						byte[] bytes = new byte[(int) randomAccessFile.length()];
						randomAccessFile.readFully(bytes);
						randomAccessFile.close();
						DeviceIdentifiers.installationId = serial = new String(bytes);
					} catch (Exception e) {
						// This is thrown outside the try below, so it reaches whoever called
						// checkAdCall.
						throw new RuntimeException(e);
					}
				}
			}
			// Exceptions from here on are logged and reported to the listener as error 499.
			try {
				String [] paramsArray = null, bodyArray = null;
				// Each array is a name and value pair. ad_plus servers get "param" query params
				// and "body" params that carry isDifferent. Other server types get "mparam" base
				// params and "sspparam" ssp params.
				if (adData.getServerType().equals("ad_plus")) {
					String adPlusParams = adController.getQueryParams(MzConfig.adId, MzConfig.sid,
							serial, "base");
					paramsArray = new String[]{"param",adPlusParams};
					adPlusParams = adController.getBodyParams(MzConfig.adId, MzConfig.sid,
							serial, isDifferent);
					bodyArray = new String[]{"body", adPlusParams};
				} else {
					String baseParams = adController.getQueryParams(MzConfig.adId, MzConfig.sid, serial, "base");
					paramsArray = new String[]{"mparam", baseParams};
					String sspParams = adController.getQueryParams(MzConfig.adId, MzConfig.sid, serial, "ssp");
					bodyArray = new String[]{"sspparam", sspParams};
				}
				mzWebView.request(paramsArray, bodyArray, adData, MzConfig.adId, serial, handler);
			} catch (Exception e) {
				notifyAdFailCode(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
				ErrorLogger.logException(e, new StringBuilder("AdManview requestAD: "));
			}
		} else {
			notifyAdFailCode(this, adData, "error", AdResponseCode.Status.ERROR, "webview is null");
			MzLog.e("adSharedManager.checkAdCall : webview is null");
		}
	}

	/**
	 * Stores the data and listener, resizes interstitial ads that are not in a layout, and creates
	 * the AdController. Exceptions are only logged and never reach the listener.
	 */
	public void setData(AdData adData, AdListener adListener) {

		try {
			this.adData = adData;
			this.adListener = adListener;

			// Data and listener are already stored at this point, but adController stays unset.
			if (context == null) {
				Log.e("MZ_", "Context is null");
				return;
			}

			float adAreaWidth;
			float adAreaHeight;

			// Ads placed in a layout keep their own width and height. Sizes are only recomputed
			// when this flag is "0" and the mode is interstitial.
			if("0".equals(adData.getIsInLayout())) { //인레이아웃이아닌 경우

				adAreaWidth = ScreenUtil.getScreenWidth(context);
				adAreaHeight = ScreenUtil.getScreenHeight(context);

				MzLog.d(String.valueOf(adData.toString()));
				MzLog.d("device width : " + adAreaWidth);
				MzLog.d("device height : " + adAreaHeight);

				if(adData.getApiMode().equals(AdConfig.API_INTER)) {
					MzLog.d("전면광고는 내부적으로 다시 계산한다. ");

					int width;
					int height;
					// Popup height is 1.5 times its width. If that is taller than the screen, the
					// height comes from the 240 conversion and the width becomes height / 1.5.
					if ("1".equals(adData.isPopup())) {
						int popupHeight;
						int popupWidth;
						popupWidth = UrlOpener.dpToPx(160, adAreaWidth);
						popupHeight = (int) (popupWidth * 1.5);
						if (popupHeight > adAreaHeight) {
							popupHeight = UrlOpener.dpToPx(240, adAreaHeight);
							popupWidth = (int) (popupHeight / 1.5);
						}
						width = popupWidth;
						height = popupHeight;
					} else {
						// A full-screen interstitial is kept at least 1.5 times as tall as it is
						// wide. Example: a 1200 x 1600 screen gives 1.33, so the width becomes
						// (int)(1600 / 1.5) = 1066. A 1080 x 1920 screen gives 1.78 and is left as
						// it is.
						if (adAreaHeight / adAreaWidth < 1.5) {
							adAreaWidth = (int) (adAreaHeight / 1.5);
						}
						width = (int) adAreaWidth;
						height = (int) adAreaHeight;
					}
					MzLog.d("inter width : " + width);
					MzLog.d("inter height : " + height);
					adData.setAdAreaWidth(width);
					adData.setAdAreaHeight(height);
				}
			}

			MzLog.d(String.valueOf(adData.toString()));
			this.adController = new AdController(context, adData);

		} catch(Exception e) {
			ErrorLogger.logException(e, new StringBuilder("adSharedManager.checkAdCall : "));
		}
	}

	public void isUsedBackgroundCheck(String backgroundCheck) {
		this.backgroundCheck = backgroundCheck;
	}

	public void requestPage(boolean pageRequest) {
		this.pageRequest = pageRequest;
	}

	@SuppressLint("MissingPermission")
	public void request(final Handler myHandler) {
		MzLog.e("AdManView request");
		// Starting a new request resets the visibility state, so the first visible or hide
		// callback is always passed on.
		viewabilityState = -1;
		try {
			if(context == null) {
				notifyAdFailCode(this, adData, "error", AdResponseCode.Status.ERROR, "Context is null");
				return;
			} else if(adData == null) {
				notifyAdFailCode(this, null, "error", AdResponseCode.Status.ERROR, "adData is null");
				return;
			}

			String backgroundCheck = "1";

			// For these four modes the configured backgroundCheck is used; any other mode keeps
			// "1".
			if (AdConfig.API_BANNER.equals(adData.getApiMode())) {
				backgroundCheck = this.backgroundCheck;
			} else if (AdConfig.API_INTER.equals(adData.getApiMode())) {
				backgroundCheck = this.backgroundCheck;
			} else if (AdConfig.API_ENDING.equals(adData.getApiMode())) {
				backgroundCheck = this.backgroundCheck;
			} else if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {
				backgroundCheck = this.backgroundCheck;
			}

			// showVersion runs for every non-interstitial request, and for interstitials only when
			// they are in a layout.
			if (!AdConfig.API_INTER.equals(adData.getApiMode())) {
				AdConfig.showVersion(context, "R " + AdManView.this.toString() + " ::: " + MzLog.buildLogInfo(), adData, backgroundCheck, "-1");
			} else {
				if (AdConfig.API_INTER.equals(adData.getApiMode()) && "1".equals(adData.getIsInLayout())) {
					AdConfig.showVersion(context, "R " + AdManView.this.toString() + " ::: " + MzLog.buildLogInfo(), adData, backgroundCheck, "-1");
				}
			}

			if (!UrlOpener.isScreenOn(context)) {
				MzLog.d("AdManView 화면 꺼짐상태");
				notifyAdFailCode(this, adData, "device_screen_off", AdResponseCode.Status.DEVICE_SCREEN_OFF, "");
				return;
			}

			boolean inBackground = UrlOpener.isAppBackground(context, backgroundCheck);
			MzLog.e("admanview 화면 켜짐상태");
			
			if(inBackground) {
				MzLog.d("AdManView app background");
				notifyAdFailCode(this, adData, "app_lifecycle_back", AdResponseCode.Status.APP_LIFECYCLE_BACK, "");
				return;
			}
			MzLog.e("AdManView app foreground");

			if (!adData.passCheck()) {
				notifyAdFailCode(this, adData, "device_setting_error", AdResponseCode.Status.DEVICE_SETTING_ERROR, "");
				return;
			}
			MzLog.d("isonline : " + UrlOpener.isNetworkConnected(context));
			if (!UrlOpener.isNetworkConnected(context)) {
				notifyAdFailCode(this, adData, "devicenetworkerror", AdResponseCode.Status.DEVICE_NETWORK_ERROR, "");
				return;
			}
		} catch(Exception e) {
			notifyAdFailCode(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
			ErrorLogger.logException(e, new StringBuilder("adSharedManager.checkAdCall : "));
			return;
		}

		try {
			final DeviceIdentifiers deviceIdentifiers = new DeviceIdentifiers();
			createWebView();

			// checkAdCall runs only after the task reports the ID and the limit flag. It depends
			// on setupWebView, posted just above, having set mzWebView by then.
			new AdvertisingIdTask(context, new AdvertisingIdTask.OnDeviceAdListener() {
				@Override
				public void onProcess(String did, boolean isLimit) {
					checkAdCall(deviceIdentifiers, did, isLimit);
				}
			}).execute();
		} catch(Exception e) {
			// If reporting the first failure throws as well, that second exception is reported and
			// logged too.
			try {
				notifyAdFailCode(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
				MzLog.e("adSharedManager.checkAdCall : " + Log.getStackTraceString(e));
			} catch(Exception e2) {
				notifyAdFailCode(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e2));
				ErrorLogger.logException(e2, new StringBuilder("adSharedManager.checkAdCall : "));
			}
		}
	}

	/**
	 * Only the first call attaches the view until destroy resets isAdded. Any old parent is
	 * removed first, since Android does not allow a view to be added while it still has a parent.
	 */
	public void addBannerView(ViewGroup viewGroup) {
		if(isAdded) {
			return;
		}

		if(getParent() != null){
			((ViewGroup) getParent()).removeView(this);
		}
		if (!pageRequest) {
			MzLog.logView("ADD " + this.toString() + " " + viewGroup.toString());
		}
		// 화면에 부착.
		viewGroup.addView(this);
		this.isAdded = true;
	}

	/**
	 * Logs the destroy through showVersion, then does a full teardown that also removes the web
	 * view.
	 */
	public void onDestroy() {
		AdConfig.showVersion(context, "D " + AdManView.this.toString() + " ::: " + MzLog.buildLogInfo(), adData, backgroundCheck, "-1");
		destroy("ONDESTROY", true);
	}

	/**
	 * Always stops both checkers and clears the visibility state. The web view is destroyed and
	 * the children removed only when removeView is true, which also lets addBannerView attach
	 * again.
	 */
	public void destroy (String reason, boolean removeView) {
		MzLog.d("admanview destroy -> " + reason);
		this.viewabilityState = -1;
		destroyViewability();
		destroyMraidScroll();
		if (removeView) {
			if(mzWebView != null) mzWebView.destroy();
			mzWebView = null;
			this.removeAllViews();
			this.isAdded = false;
		}
	}

	/**
	 * Omid SDK
	 * @param volume 오디오 볼륨
	 */
	public void omChangeVolume(float volume) {
		if (mzWebView != null && mzWebView.omSdkSession != null) {
			if (mzWebView.adData != null && AdConfig.API_MOVIE.equals(mzWebView.adData.getApiMode())) {
				mzWebView.omSdkSession.setVolume(volume);
			}
		}
	}

	/**
	 * Viewability 기능 사용을 위해 onWindowFocusChanged 오버라이드 필요
	 * @see android.view.View#onWindowFocusChanged(boolean)
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		MzLog.e("onWindowFocusChanged hasWindowFocus : " + hasWindowFocus);
		if (!pageRequest) {
			MzLog.devLog("OVERRIDE_ONWINDOWFOCUSCHANGED_" + hasWindowFocus + " " + AdManView.this.toString());
		}
		if (viewabilityChecker != null) {
			viewabilityChecker.windowStatus = "none";
			viewabilityChecker.hasWindowFocus = hasWindowFocus;
			viewabilityChecker.start();
		}
		if (mraidScrollChecker != null) {
			mraidScrollChecker.windowStatus = "statusnone";
			mraidScrollChecker.hasWindowFocus = hasWindowFocus;
			mraidScrollChecker.start();
		}
	}

	/**
	 * Restarts whichever checkers exist and resumes the web view.
	 */
	public void onResume() {
		if (viewabilityChecker != null) {
			viewabilityChecker.start();
		}
		if (mraidScrollChecker != null) {
			mraidScrollChecker.start();
		}

		if (mzWebView != null) {
			mzWebView.resume();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (!pageRequest) {
			MzLog.devLog("DETACHED " + this.toString());
		}
		MzLog.d("banner : ondetachedfromwindow");
		destroy("ondetachedfromwindow()", true);
		notifyAdEvent(this, adData);
		super.onDetachedFromWindow();
	}

	/**
	 * Only the web view is paused; the viewability and MRAID checkers are left as they are.
	 */
	public void onPause() {
		if (!pageRequest) {
			MzLog.devLog("AD_P " + this.toString());
		}
		MzLog.d("admanview onPause");

		if(mzWebView != null ) {
			mzWebView.pause();
		}

	}


	/**
	 * A viewableTime of 0 or less creates no viewability checker, but MRAID scroll tracking is
	 * still set up from isMraid.
	 */
	public void checkViewability (int viewableTime, boolean isMraid) {
		destroyViewability();
		MzLog.d("AdManView : va viewability_time : " + viewableTime);
		if (viewableTime > 0) {
			this.viewabilityChecker = new ViewabilityChecker(context);
			this.viewabilityChecker.viewTime = viewableTime;

			this.viewabilityChecker.listener = new ViewabilityListener() {
				@Override
				public void impression() {
					MzLog.d("AdManView : va impression");
					destroyViewability();
					if(mzWebView != null && mzWebView.webView != null && mzWebView.bridgeCall != null && mzWebView.mainHandler != null) {
						mzWebView.bridgeCall.javascriptCall(mzWebView.mainHandler,
								mzWebView.webView,"bridgeViewabilityCall");
						MzLog.devLog("V " + mzWebView.adManView.toString());
					}
				}

				@Override
				public void visible(int pixel) {
					MzLog.d("AdManView : va visible");
					if (mzWebView != null) {
						// viewabilityState removes duplicates. Example: two visible callbacks in a
						// row lead to a single setViewable(true), and the MRAID scroll checker
						// also sees the state as 1.
						if (isMraid && AdManView.this.viewabilityState != 1) {
							AdManView.this.viewabilityState = 1;
							mzWebView.setViewable(true);
						}
					} else {
						MzLog.e("viewability : visible mzWebview is null");
					}
				}

				@Override
				public void hide() {
					MzLog.d("AdManView : va hide");
					if (mzWebView != null) {
						if (isMraid && AdManView.this.viewabilityState != 0) {
							AdManView.this.viewabilityState = 0;
							mzWebView.setViewable(false);
						}
					} else {
						MzLog.e("viewability : hide mzWebview is null");
					}
				}
			};
			// The checker is attached only after its listener is set, so no callback is missed.
			reqeustViewability();
		}

		checkMraidScroll(isMraid);
	}

	/**
	 * Sets up a new scroll checker for MRAID ads, after dropping the old one. Its visible and hide
	 * callbacks use the shared viewabilityState. Percent values become bridgeExposureEvent calls,
	 * but only in interstitial, banner and ending modes.
	 */
	public void checkMraidScroll(boolean isMraid) {
		destroyMraidScroll();
		if (isMraid) {
			this.mraidScrollChecker = new MraidScrollChecker(context);

			this.mraidScrollChecker.scrollListener = new MraidScrollListener() {
				@Override
				public void visible(int pixel) {
					MzLog.d("AdManView : mraidScrollcheck visible");
					if (mzWebView != null) {
						if (AdManView.this.viewabilityState != 1) {
							AdManView.this.viewabilityState = 1;
							mzWebView.setViewable(true);
						}
					} else {
						MzLog.e("MraidScrollListener : visible mzWebview is null");
					}

				}

				@Override
				public void hide() {
					MzLog.d("AdManView : mraidScrollcheck hide");
					if (mzWebView != null) {
						if (AdManView.this.viewabilityState != 0) {
							AdManView.this.viewabilityState = 0;
							mzWebView.setViewable(false);
						}
					} else {
						MzLog.e("MraidScrollListener : hide mzWebview is null");
					}
				}

				@Override
				public void percent(int percent) {
					if (mzWebView != null) {
						if (mzWebView.adData == null) {
							MzLog.e("bridgeExposureEvent : adData is null");
						} else if (!AdConfig.API_INTER.equals(mzWebView.adData.getApiMode()) && !AdConfig.API_BANNER.equals(mzWebView.adData.getApiMode())
								&& !AdConfig.API_ENDING.equals(mzWebView.adData.getApiMode())) {
							MzLog.e("bridgeExposureEvent : AdConfig.API is " + mzWebView.adData.getApiMode());
						} else if (mzWebView.webView != null && mzWebView.bridgeCall != null && mzWebView.mainHandler != null) {
							mzWebView.bridgeCall.javascriptCall(mzWebView.mainHandler, mzWebView.webView,
									"bridgeExposureEvent", new String[]{Integer.toString(percent)});
						} else {
							MzLog.e("bridgeExposureEvent : webviewArea is " + mzWebView.webView);
							MzLog.e("bridgeExposureEvent : bridgeCall is " + mzWebView.bridgeCall);
						}
					} else {
						MzLog.e("MraidScrollListener : percent mzWebview is null");
					}
				}
			};

			this.mraidScrollChecker.attach(this);
		} else {
			MzLog.e("MraidScrollListener : isMraid is " + isMraid);
		}
	}

	/**
	 * Attaches the viewability checker. The MRAID checker is started when it has a checkView and
	 * stopped when it does not.
	 */
	public void reqeustViewability() {
		MzLog.d("AdManView : reqeustViewability");
		if (viewabilityChecker != null) {
			MzLog.d("AdManView : Viewability reqeustViewability");
			this.viewabilityChecker.attach(this);
		}
		if (mraidScrollChecker != null) {
			if (mraidScrollChecker.checkView != null) {
				mraidScrollChecker.start();
			} else {
				MzLog.e("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
				mraidScrollChecker.stop();
			}
		}
	}

	/**
	 * Stops and detaches the checker, then drops it so its callbacks no longer reach this view.
	 */
	public void destroyViewability() {
		MzLog.e("destroyViewability");
		if (this.viewabilityChecker != null) {
			MzLog.d("va destroy");
			this.viewabilityChecker.stop();
			this.viewabilityChecker.detach();
			this.viewabilityChecker = null;
		}
	}

	/**
	 * This checker is stopped and dropped but not detached.
	 */
	public void destroyMraidScroll() {
		MzLog.e("destroyMraidScroll");
		if (this.mraidScrollChecker != null) {
			MzLog.d("MraidScrollcheck destroy");
			this.mraidScrollChecker.stop();
			this.mraidScrollChecker = null;
		}
	}

	/**
	 * Always sends type and status "destroy" with an empty JSON string. Delivery works as in
	 * notifyAdFailCode: posted on the main looper, and skipped when the handler or listener is
	 * null.
	 */
	public final void notifyAdEvent(final Object adObject, final AdData data) {
		final String type = "destroy";
		final String status = "destroy";
		final String jsonDataString = "";
		MzLog.d("onAdEvent type " + type + " status " + status + " jsonDataString " + jsonDataString);
		if (!pageRequest) {
			MzLog.logView("E_" + type + " " + this.toString());
		}
		if(handler == null) {
			MzLog.logView("ADMANVIEW_EVENTHANDLER_NULL");
			return;
		}
		if(adListener == null) {
			MzLog.logView("ADMANVIEW_ADLISTENER_NULL");
			return;
		}
 		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(data != null) {
							adListener.onAdEvent(adObject, data.getId(), type, status, jsonDataString);
						} else {
							adListener.onAdEvent(adObject, "mezzobanner", type, status, jsonDataString);
						}
					}
				});
			}
		}).start();
	}

}
