/*
 * Wraps an AdManView banner in this layout for the mediation host. load() runs initView on the
 * first call only: it reads the numeric pub.id, app.id and id extras, picks the banner size,
 * builds the request data and the listener that turns SDK callbacks into notifyLoaded,
 * notifyFailed and notifyClicked, then attaches the view. Each load then sends a request on that
 * single view and reports it with notifyRequest. The host's pause, resume and destroy calls are
 * forwarded to the view, and destroy also empties the layout so a later load starts set-up again.
 */
package com.zensatia.ads.mediation.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;
import com.zensatia.ads.mediation.AdContext;
import com.zensatia.ads.mediation.AdManager;
import com.zensatia.ads.mediation.AdType;
import com.zensatia.ads.mediation.util.DeviceUtil;

/**
 * Banner adapter. The AdManView places itself into this layout through addBannerView.
 */
public class MezzomediaAdView extends BaseAdView {
	private static final String TAG = "MezzomediaAdView";

	/**
	 * Bound to the main looper. Every request() call gets this same handler.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * Null until initView succeeds and again after onDestroy. load() treats null as "not set up
	 * yet".
	 */
	private AdManView m_bannerView;

	public MezzomediaAdView(Context context) {
		super(context);
	}

	private void initView(AdContext adContext) {
		// A non-numeric extra throws NumberFormatException here. load() catches it, logs it and
		// tells the host the load failed.
		final int publisherCode = Integer.parseInt(adContext.getExtraValue("pub.id"));
		final int mediaCode = Integer.parseInt(adContext.getExtraValue("app.id"));
		final int sectionCode = Integer.parseInt(adContext.getExtraValue("id"));

		final String bundle = getContext().getPackageName();
		final PackageManager packageManager = getContext().getPackageManager();
		final String appName = packageManager.getApplicationLabel(getContext().getApplicationInfo()).toString();
		final String storeUrl = "https://play.google.com/store/apps/details?id=" + bundle;

		Point size = DeviceUtil.parseSize(getContext(), adContext.getExtraValue("size"), 0);
		// An MRECT always gets 300×250, whatever the size extra says. A null parse result falls
		// back to 320×50.
		if (adContext.getAdType() == AdType.BANNER_MRECT) {
			size = new Point(300, 250);
		} else if (size == null) {
			size = new Point(320, 50);
		}
		
		// Centers the fixed-size banner when this layout is larger than it.
		setGravity(Gravity.CENTER);

		AdData adData = new AdData();
		// The request gets the size unconverted. Only the layout params below go through pxFromDP.
		adData.major("banner", AdConfig.API_BANNER, publisherCode, mediaCode, sectionCode, storeUrl, bundle, appName, size.x, size.y);
		adData.setUserAgeLevel(1);
		// Set to "0" here, while the interstitial and reward adapters pass "1".
		adData.setIsInLayout("0");

		m_bannerView = new AdManView(this.getContext());

		// The MATCH_PARENT and WRAP_CONTENT values are overwritten by the fixed size just below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The cast drops any fraction the dp-to-pixel conversion returns. The fallback 320×50 and
		// the MRECT 300×250 are both in dp at this point.
		lp.width = (int) DeviceUtil.pxFromDP(getContext(), size.x);
		lp.height = (int) DeviceUtil.pxFromDP(getContext(), size.y);
		lp.gravity = Gravity.CENTER;
		m_bannerView.setLayoutParams(lp);
		m_bannerView.setData(adData, new AdListener() {
			@Override
			public void onAdSuccessCode(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdSuccessCode() type:" + type + ",status:" + status);
				// Statuses other than "200" report neither loaded nor failed.
				if (AdResponseCode.Status.SUCCESS.equals(status)) { // OK
					// Nothing records an earlier success, so each successful response to a
					// repeated load reports loaded again.
					notifyLoaded();
				}
			}

			@Override
			public void onAdFailCode(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdFailCode() status:" + status);
				notifyFailed();
				// notifyFailed runs before the lookup, so the host learns of the failure even if
				// logging does nothing for this status.
				printAdFailCode(status);
			}

			@Override
			public void onAdErrorCode(Object adObject, String adId, String type, String errCode, String failingUrl) {
				Log.d(TAG, "onAdErrorCode() type:" + type);
				notifyFailed();
				// notifyFailed has already run, so whatever the parse and lookup do, the failure
				// has already been reported to the host.
				printAdErrorCode(Integer.parseInt(type));
			}

			@Override
			public void onAdEvent(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdEvent() type:" + type);
				if ("adclick".equals(type)) { // 광고 클릭
					// Other event types, such as "close" or "imp", are ignored by the banner.
					notifyClicked();
				}
			}

			@Override
			public void onPermissionSetting(Object adObject, String status) {
				Log.d(TAG, "onPermissionSetting() id:" + status);
			}
		});

		m_bannerView.addBannerView(this);
	}

	@Override
	public void load(AdContext adContext) {
		// Set-up runs once. Later loads reuse the first view and listener, so a different
		// AdContext has no effect.
		if (m_bannerView == null) {
			try {
				initView(adContext);
			} catch (Exception e) {
				Log.d(TAG, "load ex:" + e.getMessage());
				notifyFailed();
				return;
			}
		}

		// Runs on every load, the first included, so each call sends a new request on the same
		// view.
		m_bannerView.request(m_handler);
		notifyRequest();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (m_bannerView != null) {
			// Before the first load and after destroy there is no view to forward to.
			m_bannerView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (m_bannerView != null) {
			m_bannerView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		// The base class is told first. The view is destroyed and nulled next, and the layout is
		// emptied last.
		super.onDestroy();

		if (m_bannerView != null) {
			m_bannerView.onDestroy();

			m_bannerView = null;
		}

		// Removes the banner from this layout after it has been destroyed.
		removeAllViews();
	}

	/**
	 * Log-only mapping of fail status strings to names. Unlisted codes log nothing, and nothing
	 * else reads the result.
	 */
	private void printAdFailCode(String errCode) {
		if (AdResponseCode.Status.NOAD.equals(errCode)) Log.e("MezzomediaAdView", "NOAD");
		else if (AdResponseCode.Status.TIMEOUT.equals(errCode)) Log.e("MezzomediaAdView", "TIMEOUT");
		else if (AdResponseCode.Status.ERROR_PARSING.equals(errCode)) Log.e("MezzomediaAdView", "ERROR_PARSING");
		else if (AdResponseCode.Status.DUPLICATIONCALL.equals(errCode)) Log.e("MezzomediaAdView", "DUPLICATIONCALL");
		else if (AdResponseCode.Status.ERROR.equals(errCode)) Log.e("MezzomediaAdView", "ERROR");
		else if (AdResponseCode.Status.ERROR_NOTSUPPORT_BROWSER.equals(errCode)) Log.e("MezzomediaAdView", "ERROR_NOTSUPPORT_BROWSER");
		else if (AdResponseCode.Status.ERROR_NOTSUPPORT_IOS.equals(errCode)) Log.e("MezzomediaAdView", "ERROR_NOTSUPPORT_IOS");
		else if (AdResponseCode.Status.ERROR_NOTSUPPORT_ANDROID.equals(errCode)) Log.e("MezzomediaAdView", "ERROR_NOTSUPPORT_ANDROID");
		else if (AdResponseCode.Status.NEEDSYNC.equals(errCode)) Log.e("MezzomediaAdView", "NEEDSYNC");
		else if (AdResponseCode.Status.DEVICE_NETWORK_ERROR.equals(errCode)) Log.e("MezzomediaAdView", "DEVICE_NETWORK_ERROR");
		else if (AdResponseCode.Status.DEVICE_RENDERING_TIMEOUT.equals(errCode)) Log.e("MezzomediaAdView", "DEVICE_RENDERING_TIMEOUT");
		else if (AdResponseCode.Status.DEVICE_SETTING_ERROR.equals(errCode)) Log.e("MezzomediaAdView", "DEVICE_SETTING_ERROR");
		else if (AdResponseCode.Status.DEVICE_AD_INTERVAL.equals(errCode)) Log.e("MezzomediaAdView", "DEVICE_AD_INTERVAL");
		else if (AdResponseCode.Status.APP_LIFECYCLE_BACK.equals(errCode)) Log.e("MezzomediaAdView", "APP_LIFECYCLE_BACK");

	}

	/**
	 * Log-only mapping of negative error codes to names. Other values log nothing.
	 */
	private void printAdErrorCode(int errCode) {
		// Unmatched codes, including any that are not negative WebViewClient errors, fall through
		// without logging.
		switch (errCode) {
			case WebViewClient.ERROR_CONNECT:
				Log.e("MezzomediaAdView", "ERROR_CONNECT");
				break;
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				Log.e("MezzomediaAdView", "ERROR_FAILED_SSL_HANDSHAKE");
				break;
			case WebViewClient.ERROR_FILE:
				Log.e("MezzomediaAdView", "ERROR_FILE");
				break;
			case WebViewClient.ERROR_FILE_NOT_FOUND:
				Log.e("MezzomediaAdView", "ERROR_FILE_NOT_FOUND");
				break;
			case WebViewClient.ERROR_HOST_LOOKUP:
				Log.e("MezzomediaAdView", "ERROR_HOST_LOOKUP");
				break;
			case WebViewClient.ERROR_IO:
				Log.e("MezzomediaAdView", "ERROR_IO");
				break;
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				Log.e("MezzomediaAdView", "ERROR_PROXY_AUTHENTICATION");
				break;
			case WebViewClient.ERROR_REDIRECT_LOOP:
				Log.e("MezzomediaAdView", "ERROR_REDIRECT_LOOP");
				break;
			case WebViewClient.ERROR_TIMEOUT:
				Log.e("MezzomediaAdView", "ERROR_TIMEOUT");
				break;
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
				Log.e("MezzomediaAdView", "ERROR_TOO_MANY_REQUESTS");
				break;
			case WebViewClient.ERROR_UNKNOWN:
				Log.e("MezzomediaAdView", "ERROR_UNKNOWN");
				break;
			case WebViewClient.ERROR_BAD_URL:
				Log.e("MezzomediaAdView", "ERROR_BAD_URL");
				break;
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
				Log.e("MezzomediaAdView", "ERROR_UNSUPPORTED_AUTH_SCHEME");
				break;
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				Log.e("MezzomediaAdView", "ERROR_UNSUPPORTED_SCHEME");
				break;
			case -4:
				Log.e("MezzomediaAdView", "APP_LIFECYCLE_BACK");
				break;
		}
	}

	public static void onInit(Context context, AdContext adContext) {
		// The interstitial and reward adapters pass false here.
		AdManager.enableMediationTracker(true);
	}
}
