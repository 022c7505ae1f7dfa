/*
 * Loads a rewarded video through AdManView and shows it in a back-button-proof dialog, following
 * the same request, dialog and dismissal flow as the interstitial adapter. It adds video handling
 * on top of that flow. Playback is paused as soon as the ad loads and resumed when show() runs.
 * Activity pause and resume calls are forwarded to the view. An "ended" event closes the dialog
 * and grants a RewardSession. m_dialog is the shared state: non-null means an ad is ready or
 * playing. Both adapters size their requests with measureMaxSizeInWindow.
 */
package com.zensatia.ads.mediation.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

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
import com.zensatia.ads.mediation.RewardSession;

public class MezzointerReward extends BaseReward {

	private static final String TAG = "MezzointerReward";

	/**
	 * Created on each request and nulled in onDestroy; onPause and onResume check for null because
	 * they can run before a request or after destruction.
	 */
	private AdManView reward;
	/**
	 * Bound to the main looper whatever thread calls requestReward; it is passed to the view's
	 * request call.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Dialog m_dialog;

	// dialog instance(reward) 파괴
	private void destroyDialog() {
		try {
			// Clearing the field before dismiss() stops the dismiss listener from reporting, and
			// it also blocks a later "ended" event from granting a reward.
			Dialog d = m_dialog;
			if(d!=null) {
				m_dialog = null;
				d.dismiss();
			}
		} catch (Exception e) {

		}
	}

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

	public void requestReward(Context context, AdContext adctx) {
		// A missing (null) or non-numeric extra makes parseInt throw NumberFormatException, which
		// escapes this method before any request is sent.
		final int publisherCode = Integer.parseInt(adctx.getExtraValue("pub.id"));
		final int mediaCode = Integer.parseInt(adctx.getExtraValue("app.id"));
		final int sectionCode = Integer.parseInt(adctx.getExtraValue("id"));

		final String bundle = context.getPackageName();
		final PackageManager packageManager = context.getPackageManager();
		final String appName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
		final String storeUrl = "https://play.google.com/store/apps/details?id=" + bundle;

		reward = new AdManView(context);
		Point size = measureMaxSizeInWindow(context);

		AdData adData = new AdData();
		// Unlike the interstitial, this uses the movie API and the "reward" label; the width and
		// height are the pixel size from measureMaxSizeInWindow.
		adData.major("reward", AdConfig.API_MOVIE, publisherCode, mediaCode, sectionCode, storeUrl, bundle, appName, size.x, size.y);
		// The video flags are passed through to AdData exactly as written here.
		adData.movie("1", "0", "1", "1", "1", "1", "0");
		adData.setIsInLayout("1");
		adData.setPopup("1");
		adData.setUserAgeLevel(1);
		adData.isPermission("0");
		adData.setApiModule("0", "0");

		reward.setData(adData, new AdListener() {
			@Override
			public void onAdSuccessCode(Object adObject, String adId, String type, String status, String data) {
				Log.d(TAG, "onAdSuccessCode() type:" + type + ",status:" + status);
				if (AdResponseCode.Status.SUCCESS.equals(status)) { // OK
					// while included in layout immediately pause
					reward.onPause();

					if ("house".equals(type)) {
						// Include Block : 자사 광고 Include 되는 block
						notifyFailed();
					} else {
						final AdManView adView = reward;
						// An already-attached view yields no dialog and no loaded or failed
						// notification.
						if(adView!=null && adView.getParent()==null) {
							// For adjust back button
							m_dialog = new BackButtonDisabledDialog(context, android.R.style.Theme_Light);
							m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									// Runs only for dismissals that destroyDialog did not start,
									// because destroyDialog has already nulled the field.
									if (m_dialog != null) {
										destroyDialog();
										notifyDismissed();
									}
								}
							});

							try {
								// A failure here is only logged, and notifyLoaded still runs
								// below.
								m_dialog.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

								if (m_dialog.getWindow() != null) {
									// The ad view is laid out edge to edge and padded by the
									// system bar insets; for example, a 126 px navigation bar
									// gives the view a bottom padding of 126.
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
				Log.d(TAG, "onAdEvent() id: " + adId + " , type:" + type);
				if ("adclick".equals(type)) { // 광고 클릭
					notifyClicked();
				} else if ("close".equals(type)) { // 닫기 버튼
					destroyDialog();
					notifyDismissed();
				} else if ("imp".equals(type)) { // 노출

				} else if ("ended".equals(type)) {
					// The null check grants the reward at most once per dialog. The destroyDialog
					// call is silent, so an "ended" event sends a reward but no dismissed notice;
					// a later "close" event still reports dismissal.
					if (m_dialog != null) {
						destroyDialog();
						notifyRewarded(new RewardSession());
					}
				}
			}

			@Override
			public void onPermissionSetting(Object adObject, String status) {
				Log.d(TAG, "onPermissionSetting() id:" + status);
			}
		});

		reward.request(handler);
		notifyRequest();
	}

	@Override
	public void show() {
		Log.i(TAG, "show()");
		if (m_dialog != null) {
			// This undoes the pause applied on load, so playback starts only when the dialog
			// appears.
			reward.onResume();
			m_dialog.show();
			notifyShown();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if(reward!=null)
			reward.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if(reward!=null)
			reward.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		destroyDialog();
		if (this.reward != null) {
			this.reward.onDestroy();
			this.reward = null;
		}
	}

	public static Point measureMaxSizeInWindow(Context context) {
		// Both values are overwritten in every branch below.
		int maxW = 0, maxH = 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// On API 31 and above the maximum window bounds are used, and on API 30 the current ones.
		// In both, navigation bar and cutout insets are subtracted even when hidden: bounds of
		// 1080x2400 with an 80 px top cutout and a 126 px bottom bar give 1080x2194.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			android.view.WindowMetrics metrics;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				metrics = wm.getMaximumWindowMetrics();
			} else {
				metrics = wm.getCurrentWindowMetrics();
			}
			Rect bounds = metrics.getBounds();
			android.graphics.Insets ins = metrics.getWindowInsets()
					.getInsetsIgnoringVisibility(android.view.WindowInsets.Type.navigationBars()
							| android.view.WindowInsets.Type.displayCutout());
			maxW = bounds.width() - ins.left - ins.right;
			maxH = bounds.height() - ins.top - ins.bottom;
		} else {
			// Below API 30 the real display size is used, system bars included, so the result can
			// be larger than on newer devices.
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getRealMetrics(dm);
			maxW = dm.widthPixels;
			maxH = dm.heightPixels;
		}

		return new Point(maxW, maxH);
	}


	public static void onInit(Context context, AdContext adContext) {
		// Only disables the mediation tracker; the arguments are ignored.
		AdManager.enableMediationTracker(false);
	}
}
