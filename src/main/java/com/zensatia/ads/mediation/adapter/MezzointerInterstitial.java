/*
 * Loads a full-screen interstitial through AdManView and shows it inside a title-less dialog that
 * ignores the back button. requestInterstitial reads numeric ids from the AdContext extras, builds
 * the AdData request and starts loading. The SDK listener then either reports failure, or wraps
 * the loaded view in m_dialog and reports it loaded. show() displays that dialog. The ad's close
 * event, or any other dismissal, tears it down. m_dialog is the shared state: non-null means an ad
 * is ready or on screen.
 */
package com.zensatia.ads.mediation.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;
import com.zensatia.ads.mediation.AdContext;
import com.zensatia.ads.mediation.AdManager;

public class MezzointerInterstitial extends BaseInterstitial {

	private static final String TAG = "MezzointerInterstitial";
	/**
	 * Bound to the main looper whatever thread calls requestInterstitial; it is handed to
	 * AdManView.request.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdManView interstitial;
	private Dialog m_dialog;

	// dialog instance(interstitial) 파괴
	private void destroyDialog() {
		// The field is cleared before dismiss() so the dismiss listener, which checks m_dialog,
		// sees null and does not report a second dismissal; exceptions from dismiss are swallowed.
		try {
			Dialog d = m_dialog;
			if(d!=null) {
				m_dialog = null;
				d.dismiss();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * With back presses ignored, the dialog closes only through the ad's own close event,
	 * destroyDialog or onDestroy.
	 */
	private class BackButtonDisabledDialog extends Dialog
	{
		public BackButtonDisabledDialog(@NonNull Context context, int themeResId) {
			super(context, themeResId);
		}

		@Override
		public void onBackPressed() {
			// DO NOT dismiss the dialog!
		}
	}

	public void requestInterstitial(Context context, AdContext adctx) {
		// parseInt throws NumberFormatException for a missing (null) or non-numeric extra, and
		// nothing here catches it, so the caller gets the exception and no request is made.
		final int publisherCode = Integer.parseInt(adctx.getExtraValue("pub.id"));
		final int mediaCode = Integer.parseInt(adctx.getExtraValue("app.id"));
		final int sectionCode = Integer.parseInt(adctx.getExtraValue("id"));

		final String bundle = context.getPackageName();
		final PackageManager packageManager = context.getPackageManager();
		final String appName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
		final String storeUrl = "https://play.google.com/store/apps/details?id=" + bundle;
		// The size helper lives in MezzointerReward, so both adapters measure the window the same
		// way.
		Point size = MezzointerReward.measureMaxSizeInWindow(context);

		AdData adData = new AdData();
		adData.major("inter", AdConfig.API_INTER, publisherCode, mediaCode, sectionCode, storeUrl, bundle, appName, size.x, size.y);
		adData.setIsInLayout("1");
		adData.setPopup("0");
		adData.setUserAgeLevel(1);
		adData.isPermission("0");
		adData.setApiModule("0", "0");


		interstitial = new AdManView(context);
		interstitial.setData(adData, new AdListener() {
			@Override
			public void onAdSuccessCode(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdSuccessCode() type:" + type + ",status:" + status);
				// Any non-success status falls through silently: no loaded or failed notification
				// is sent.
				if (AdResponseCode.Status.SUCCESS.equals(status)) { // OK
					if ("house".equals(type)) {
						// Include Block : 자사 광고 Include 되는 block
						notifyFailed();
					} else {
						final AdManView adView = interstitial;
						// If the view is already attached elsewhere, no dialog is built and
						// neither loaded nor failed is reported.
						if(adView!=null && adView.getParent()==null) {
							// For adjust back button
							m_dialog = new BackButtonDisabledDialog(context, android.R.style.Theme_Light);
							m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									// Reached for dismissals not started by destroyDialog, because
									// destroyDialog nulls the field first; this keeps
									// notifyDismissed to one call per dialog.
									if (m_dialog != null) {
										destroyDialog();
										notifyDismissed();
									}
								}
							});

							try {
								// If addContentView throws, the error is only logged and the flow
								// still reaches notifyLoaded with a dialog that may lack the ad
								// view.
								m_dialog.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

								if (m_dialog.getWindow() != null) {
									// The window draws under the system bars, and the insets
									// listener pads the ad view back out; for example, a 63 px
									// status bar gives the view a top padding of 63.
									WindowCompat.setDecorFitsSystemWindows(m_dialog.getWindow(), false);
									ViewCompat.setOnApplyWindowInsetsListener(adView, (view, windowInsets) -> {
										Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

										// Apply the insets paddings to the view.
										view.setPadding(insets.left, insets.top, insets.right, insets.bottom);

										// Return CONSUMED if you don't want the window insets to keep being
										// passed down to descendant views.
										return WindowInsetsCompat.CONSUMED;
									});
								}
							} catch (Exception e) {
								Log.e(TAG, "Already has parent !??");
							}

							notifyLoaded();
						}
					}
				}
			}

			@Override
			public void onAdFailCode(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdFailCode() type: " + type + " , status:" + status);
				notifyFailed();
			}

			@Override
			public void onAdErrorCode(Object adObject, String adId, String type, String errCode, String failingUrl) {
				Log.d(TAG, "onAdErrorCode() type: " + type + " , status:" + errCode);
				notifyFailed();
			}

			@Override
			public void onAdEvent(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdEvent() type:" + type);
				if ("adclick".equals(type)) { // 광고 클릭
					notifyClicked();
				} else if ("close".equals(type)) { // 닫기 버튼
					// destroyDialog nulls the field before dismissing, so the dismiss listener
					// stays quiet and this explicit call is the only dismissal report.
					destroyDialog();
					notifyDismissed();
				} else if ("imp".equals(type)) { // 노출

				}
			}

			@Override
			public void onPermissionSetting(Object adObject, String status) {
				Log.d(TAG, "onPermissionSetting() id:" + status);
			}
		});

		interstitial.request(handler);
		// Reported as soon as loading starts; the outcome arrives later through the listener.
		notifyRequest();
	}


	@Override
	public void show() {
		// Before a successful load m_dialog is null, so show() does nothing and reports nothing.
		if (m_dialog != null) {
			m_dialog.show();
			notifyShown();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The dialog is removed before the view it hosts is destroyed; nulling the field makes a
		// later show() a no-op.
		destroyDialog();
		if(this.interstitial!=null) {
			this.interstitial.onDestroy();
			this.interstitial = null;
		}
	}

	public static void onInit(Context context, AdContext adContext) {
		// Only turns off the mediation tracker; the context and adContext arguments are unused.
		AdManager.enableMediationTracker(false);
	}

}
