package com.zensatia.ads.mediation.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velviria.man.AdListener;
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

	private final Handler m_handler = new Handler(Looper.getMainLooper());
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
		
		setGravity(Gravity.CENTER);

		AdData adData = new AdData();
		// The request gets the size unconverted. Only the layout params below go through pxFromDP.
		adData.major("banner", "1", publisherCode, mediaCode, sectionCode, storeUrl, bundle, appName, size.x, size.y);
		adData.setUserAgeLevel(1);
		adData.setIsInLayout("0");

		m_bannerView = new AdManView(this.getContext());

		// The MATCH_PARENT and WRAP_CONTENT values are overwritten by the fixed size just below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.width = (int) DeviceUtil.pxFromDP(getContext(), size.x);
		lp.height = (int) DeviceUtil.pxFromDP(getContext(), size.y);
		lp.gravity = Gravity.CENTER;
		m_bannerView.setLayoutParams(lp);
		m_bannerView.setData(adData, new AdListener() {
			@Override
			public void onAdSuccessCode(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdSuccessCode() type:" + type + ",status:" + status);
				// Statuses other than "200" report neither loaded nor failed.
				if ("200".equals(status)) { // OK
					notifyLoaded();
				}
			}

			@Override
			public void onAdFailCode(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdFailCode() status:" + status);
				notifyFailed();
				printAdFailCode(status);
			}

			@Override
			public void onAdErrorCode(Object adObject, String adId, String type, String errCode, String failingUrl) {
				Log.d(TAG, "onAdErrorCode() type:" + type);
				notifyFailed();
				printAdErrorCode(Integer.parseInt(type));
			}

			@Override
			public void onAdEvent(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdEvent() type:" + type);
				if ("adclick".equals(type)) { // 광고 클릭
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

		m_bannerView.request(m_handler);
		notifyRequest();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (m_bannerView != null) {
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
		if ("404".equals(errCode)) Log.e("MezzomediaAdView", "NOAD");
		else if ("408".equals(errCode)) Log.e("MezzomediaAdView", "TIMEOUT");
		else if ("415".equals(errCode)) Log.e("MezzomediaAdView", "ERROR_PARSING");
		else if ("498".equals(errCode)) Log.e("MezzomediaAdView", "DUPLICATIONCALL");
		else if ("499".equals(errCode)) Log.e("MezzomediaAdView", "ERROR");
		else if ("501".equals(errCode)) Log.e("MezzomediaAdView", "ERROR_NOTSUPPORT_BROWSER");
		else if ("502".equals(errCode)) Log.e("MezzomediaAdView", "ERROR_NOTSUPPORT_IOS");
		else if ("503".equals(errCode)) Log.e("MezzomediaAdView", "ERROR_NOTSUPPORT_ANDROID");
		else if ("405".equals(errCode)) Log.e("MezzomediaAdView", "NEEDSYNC");
		else if ("1000".equals(errCode)) Log.e("MezzomediaAdView", "DEVICE_NETWORK_ERROR");
		else if ("408".equals(errCode)) Log.e("MezzomediaAdView", "DEVICE_RENDERING_TIMEOUT");
		else if ("2000".equals(errCode)) Log.e("MezzomediaAdView", "DEVICE_SETTING_ERROR");
		else if ("3000".equals(errCode)) Log.e("MezzomediaAdView", "DEVICE_AD_INTERVAL");
		else if ("5000".equals(errCode)) Log.e("MezzomediaAdView", "APP_LIFECYCLE_BACK");

	}

	/**
	 * Log-only mapping of negative error codes to names. Other values log nothing.
	 */
	private void printAdErrorCode(int errCode) {
		switch (errCode) {
			case -6:
				Log.e("MezzomediaAdView", "ERROR_CONNECT");
				break;
			case -11:
				Log.e("MezzomediaAdView", "ERROR_FAILED_SSL_HANDSHAKE");
				break;
			case -13:
				Log.e("MezzomediaAdView", "ERROR_FILE");
				break;
			case -14:
				Log.e("MezzomediaAdView", "ERROR_FILE_NOT_FOUND");
				break;
			case -2:
				Log.e("MezzomediaAdView", "ERROR_HOST_LOOKUP");
				break;
			case -7:
				Log.e("MezzomediaAdView", "ERROR_IO");
				break;
			case -5:
				Log.e("MezzomediaAdView", "ERROR_PROXY_AUTHENTICATION");
				break;
			case -9:
				Log.e("MezzomediaAdView", "ERROR_REDIRECT_LOOP");
				break;
			case -8:
				Log.e("MezzomediaAdView", "ERROR_TIMEOUT");
				break;
			case -15:
				Log.e("MezzomediaAdView", "ERROR_TOO_MANY_REQUESTS");
				break;
			case -1:
				Log.e("MezzomediaAdView", "ERROR_UNKNOWN");
				break;
			case -12:
				Log.e("MezzomediaAdView", "ERROR_BAD_URL");
				break;
			case -3:
				Log.e("MezzomediaAdView", "ERROR_UNSUPPORTED_AUTH_SCHEME");
				break;
			case -10:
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
