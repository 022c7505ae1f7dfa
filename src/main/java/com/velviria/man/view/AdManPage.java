/*
 * Wraps an AdManView in an Android Dialog and passes the view's callbacks on to an outer
 * AdListener on the main thread. The constructor creates a main-looper Handler. setData builds a
 * fresh view and installs an inner listener that updates loading, downloadStatus and extraData.
 * request runs device and app checks and then asks the view to load. On a SUCCESS callback, unless
 * the API module is "1", showAd sizes the dialog, locks portrait orientation and shows it. Close
 * and click events, onDestroy and request tear the dialog down again. downloadStatus moves between
 * "-1" after a reset or once showing starts, "0" once a request starts, "1" after a success
 * callback and "2" after a fail or error callback.
 */
package com.velviria.man.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.fenravan.sdk.mraid.ClickRouter;
import com.fenravan.sdk.mraid.ErrorLogger;
import com.fenravan.sdk.mraid.DeviceMetrics;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;

import org.json.JSONObject;

public class AdManPage {
    public Context context;
    public AdData adData;
    public AdManView adManView;
    /**
     * Created anew by each showAd; dismissed by request before a new load and by destroy when
     * reloadYN is true.
     */
    public Dialog dialog = null;

    /**
     * Bound to the main looper in the constructor; every notify method silently drops its callback
     * while this is null.
     */
    public Handler eventHandler = null;

    /**
     * Blocks a second showAd while a dialog is being shown. It is cleared by setData, by fail and
     * error callbacks, and by destroy with reloadYN true.
     */
    public boolean loading = false;
    /**
     * Copied into each new view by setData and passed to the background test in request.
     */
    public String backgroundCheck = "1";
    /**
     * Read when a click event arrives: "1" fully tears the page down, and any other value only
     * destroys the view.
     */
    public String autoFinish = "1";
    public String downloadStatus = "-1";
    /**
     * Description of the last SUCCESS callback, parsed by showAd for bg_color; reset to empty by
     * setData, by error callbacks and by destroy(true).
     */
    public String extraData = "";

    public AdListener adListener;
    /**
     * Orientation the activity had before the dialog showed, restored when the dialog is
     * dismissed.
     */
    public int savedOrientation;

    /**
     * Logs the failure, then drops it when the handler or listener is missing. Otherwise a
     * short-lived thread posts to the main handler, so the listener always runs on the main
     * looper. The listener is checked again at run time because setData may have replaced it in
     * between. A null adData sends the fixed id "mezzointer" instead of an ad id.
     */
    public final void notifyFail(final Object object, final AdData adData, final String type, final String status, final String description) {
        MzLog.logView("ADMANPAGE_FAIL_" + type + " " + status);
        if (eventHandler == null) {
            MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }
        if (adListener == null) {
            MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
            return;
        }
        new Thread(() -> eventHandler.post(() -> {
            if (adListener != null) {
                if (adData != null) {
                    adListener.onAdFailCode(object, adData.getId(), type, status, description);
                } else {
                    adListener.onAdFailCode(object, "mezzointer", type, status, description);
                }
            }
        })).start();
    }

    /**
     * Same hand-off to the main looper as notifyFail, delivering onAdErrorCode.
     */
    public final void notifyError(final Object object, final AdData adData, final String type, final String status, final String description) {
        MzLog.logView("ERROR_" + type + "_" + status + "_" + description);
        if (eventHandler == null) {
            MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }
        if (adListener == null) {
            MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
            return;
        }
        new Thread(() -> eventHandler.post(() -> {
            if (adListener != null) {
                if (adData != null) {
                    adListener.onAdErrorCode(object, adData.getId(), type, status, description);
                } else {
                    adListener.onAdErrorCode(object, "mezzointer", type, status, description);
                }
            }
        })).start();
    }

    /**
     * Same hand-off as notifyFail, delivering onAdSuccessCode.
     */
    public final void notifySuccess(final Object object, final AdData adData, final String type, final String status, final String description) {
        MzLog.logView("S_" + type + "_" + status);
        if (eventHandler == null) {
            MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }
        if (adListener == null) {
            MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
            return;
        }
        new Thread(() -> eventHandler.post(() -> {
            if (adListener != null) {
                if (adData != null) {
                    adListener.onAdSuccessCode(object, adData.getId(), type, status, description);
                } else {
                    adListener.onAdSuccessCode(object, "mezzointer", type, status, description);
                }
            }
        })).start();
    }

    /**
     * Same hand-off as notifyFail, delivering onAdEvent.
     */
    public final void notifyEvent(final Object object, final AdData adData, final String type, final String status, final String description) {
        MzLog.logView("E_" + type);
        if (eventHandler == null) {
            MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }
        if (adListener == null) {
            MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
            return;
        }
        new Thread(() -> eventHandler.post(() -> {
            if (adListener != null) {
                if (adData != null) {
                    adListener.onAdEvent(object, adData.getId(), type, status, description);
                } else {
                    adListener.onAdEvent(object, "mezzointer", type, status, description);
                }
            }
        })).start();
    }

    /**
     * Same hand-off as notifyFail, but no ad id is passed, so adData plays no part.
     */
    public final void notifyPermissionSetting(final Object object, final String description) {
        MzLog.logView("ADMANPAGE_PERMISSIONSETTING");
        if (eventHandler == null) {
            MzLog.logView("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }
        if (adListener == null) {
            MzLog.logView("ADMANPAGE_ADLISTENER_NULL");
            return;
        }
        new Thread(() -> eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onPermissionSetting(object, description);
                }
            }
        })).start();
    }
    /**
     * Shows the loaded view only when a view exists, no show is in progress and downloadStatus is
     * "1". Setting loading and resetting downloadStatus right away makes any later call a no-op
     * until the next successful load.
     */
    public final void showAd() {
        try {
            if (adManView == null) {
                return;
            }
            if (loading) {
                return;
            }
            if (!"1".equals(downloadStatus)) {
                return;
            }
            loading = true;
            downloadStatus = "-1";
            String bgColor = "";
            // extraData is the description from the "200" success callback. A parse failure, or a
            // bg_color that is no colour, only logs, and bgColor stays empty.
            if (!(extraData == null) && !"".equals(extraData)) {
                try {
                    JSONObject jsonObject = new JSONObject(extraData);
                    if (jsonObject.has("bg_color")) {
                        bgColor = jsonObject.getString("bg_color");
                        // An unparsable colour throws here, and the catch drops it.
                        Color.parseColor(bgColor);
                    }
                    if (jsonObject.has("click_url")) {
                        jsonObject.getString("click_url");
                    }
                } catch (Exception ex) {
                    bgColor = "";
                    MzLog.e("AdManPage onAdSuccessCode : " + Log.getStackTraceString(ex));
                }
            }

            // extraData parsing cannot change adManView, but this second check keeps the code
            // below from dereferencing null.
            if (adManView == null) {
                return;
            }
            // A view can have only one parent, and addContentView fails if the view is still
            // attached to an earlier dialog or layout.
            if (adManView.getParent() != null) {
                ((ViewGroup) adManView.getParent()).removeView(adManView);
            }

            // If the metrics calls throw, both sizes stay 0, which yields a zero-sized popup.
            int adWidth = 0;
            int adHeight = 0;
            try {
                float screenWidth = DeviceMetrics.getDeviceWidth(context);
                float screenHeight = DeviceMetrics.getDeviceHeight(context);
                // The popup keeps a 2:3 width-to-height ratio, for example a width of 320 gives a
                // height of 480. If that height exceeds the screen, the height is taken from
                // maxMultiple with 240 and the width becomes the height divided by 1.5, so a
                // height of 480 gives a width of 320.
                if ("1".equals(adData.isPopup())) {
                    // measure against the shorter side as width
                    if (screenWidth > screenHeight) {
                        float swap = screenHeight;
                        screenHeight = screenWidth;
                        screenWidth = swap;
                    }
                    adWidth = ClickRouter.maxMultiple(160, screenWidth);
                    adHeight = (int) (adWidth * 1.5);
                    if (adHeight > screenHeight) {
                        adHeight = ClickRouter.maxMultiple(240, screenHeight);
                        adWidth = (int) (adHeight / 1.5);
                    }
                } else {
                    // For a screen flatter than 2:3 the width is reduced to the height divided by
                    // 1.5. For example, 400 by 480 has a ratio of 1.2, so the width becomes 320.
                    if ((screenHeight / screenWidth) < 1.5) {
                        screenWidth = (int) (screenHeight / 1.5);
                    }
                    adWidth = (int) screenWidth;
                    adHeight = (int) screenHeight;
                }
            } catch (Exception ex) {
                MzLog.e("admanpage " + ex);
            }

            if ("1".equals(adData.isPopup())) {
                dialog = new Dialog(context);
                // The round trip through Math.round and parseInt returns adWidth unchanged; the
                // values count as dp and are turned into pixels below.
                int appWidth = Integer.parseInt(String.valueOf(Math.round(adWidth * 1.0)));
                int appHeight = Integer.parseInt(String.valueOf(Math.round(adHeight * 1.0)));
                dialog.addContentView(adManView, new ViewGroup.LayoutParams(dpToPx(context, appWidth), dpToPx(context, appHeight)));
            } else {
                // Non-popup ads use a full-screen, title-less theme, and the view fills the whole
                // window.
                dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
                dialog.addContentView(adManView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // An empty bg_color gives color 0, which is fully transparent.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(bgColor.isEmpty() ? Color.TRANSPARENT : Color.parseColor(bgColor)));
            // Cancelling, for example with the back key, destroys the view with reload, but this
            // listener leaves the page's own fields as they are.
            dialog.setOnCancelListener(dialog -> {
                if (adManView == null) {
                    return;
                }
                adManView.destroy("dialog setOnCancelListener()", true);
            });
            dialog.setOnShowListener(dialog -> {
                if (adManView != null) {
                    adManView.reqeustViewability();
                }
                // Requires context to be an Activity, since the cast would fail otherwise. The
                // current orientation is saved before portrait is forced so that the dismiss
                // listener can restore it.
                savedOrientation = ((Activity)(context)).getRequestedOrientation();
                ((Activity)(context)).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            });
            dialog.setOwnerActivity((Activity)(context));
            // Touches outside the popup do not close it; only cancel, dismiss or an ad event does.
            dialog.setCanceledOnTouchOutside(false);
            // The dismiss listener destroys only the view this dialog shows: a request after a new
            // setData dismisses this dialog while adManView already holds the new view.
            final AdManView shownView = adManView;
            dialog.setOnDismissListener(dialog -> {
                if (adManView != null && adManView == shownView) {
                    adManView.destroy("dialog setOnDismissListener()", true);
                }
                ((Activity)(context)).setRequestedOrientation(savedOrientation);
            });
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
     * Always passes reloadYN on to the view's destroy. Only when reloadYN is true does the page
     * drop the view, dismiss the dialog and reset its state, ready for a new setData and request.
     * adManView is set to null before dismiss, so the dismiss listener only restores orientation
     * and does not destroy the view a second time.
     */
    public final void destroy(String message, boolean reloadYN) {
        try {
            MzLog.d("admanpage destroy -> ".concat(message));
            if (adData != null) {
                MzLog.d("admanpage id : " + adData.getId());
            }
            if (adManView != null) {
                adManView.destroy("ADMANPAGE_ONDESTROY_", reloadYN);
            }
            if (reloadYN) {
                adManView = null;
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
                extraData = "";
                downloadStatus = "-1";
                loading = false;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("admanpage.destroy : "));
        }
    }

    /**
     * A null context is only logged and the field stays null; request then reports the "Context is
     * null" failure. The handler uses the main looper whichever thread builds the page.
     */
    public AdManPage(Context context) {
        if (context != null) {
            this.context = context;
        } else {
            Log.e("MZ_", "AdManPage Context is null");
        }
        this.loading = false;
        this.backgroundCheck = "1";
        this.downloadStatus = "-1";
        this.extraData = "";
        eventHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Converts dp to pixels with the display density and truncates, so 320 dp at density 2.0 gives
     * 640. Any failure, such as a null context, returns 0.
     */
    public int dpToPx(Context context, float dp) {
        try {
            final Resources res = context.getResources();
            final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
            return (int) px;
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("AdManPage.dpToPx : "));
        }
        return 0;
    }

    /**
     * Shows the ad on demand under the same conditions as the auto-show after a successful load.
     * If the auto-show has already run, showAd finds downloadStatus back at "-1" and does nothing.
     */
    public void drawAd() {
        if (!"1".equals(adData.getApiModule())) {
            try {
                if (context == null) {
                    MzLog.logView("ADMANPAGE_ACTIVITY_NULL");
                    return;
                }
                if (((Activity)context).isFinishing()) {
                    MzLog.logView("ADMANPAGE_ACTIVITY_FINISH");
                    return;
                }
                showAd();
            } catch (Exception e) {
                MzLog.logView("ADMANPAGE_ACTIVITY_EXCEPTION");
                if (MzLog.ISLOG) {
                    e.printStackTrace();
                }
                MzLog.e(Log.getStackTraceString(e));
            }
        }
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Each call builds a new view for the given data and resets loading and downloadStatus. The
     * inner listener turns the view's callbacks into page state and then passes them on with this
     * page's data through the notify methods.
     */
    public void setData(final AdData data, AdListener adListener) {
        try {
            adData = data;
            this.adListener = adListener;

            this.loading = false;
            this.downloadStatus = "-1";

            if (context != null) {
                this.extraData = "";
                adManView = new AdManView(context);
                adManView.requestPage(true);
                adManView.isUsedBackgroundCheck(this.backgroundCheck);
                adManView.setData(data, new AdListener() {
                    @Override
                    public void onAdSuccessCode(Object object, String adsId, String type, String status, String description) {
                        // Any success callback marks the ad loaded, but only a SUCCESS status
                        // stores the description and triggers the show.
                        downloadStatus = "1";
                        if (status != null && !"".equals(status)) {
                            if (AdResponseCode.Status.SUCCESS.equals(status)) {
                                extraData = description;
                                notifySuccess(object, data, type, status, description);
                                // With API module "1" the ad is not shown automatically, and
                                // drawAd does nothing for that module either.
                                if (!"1".equals(data.getApiModule())) {
                                    try {
                                        if (context == null) {
                                            MzLog.logView("ADMANPAGE_ACTIVITY_NULL");
                                            return;
                                        }
                                        if (((Activity)context).isFinishing()) {
                                            MzLog.logView("ADMANPAGE_ACTIVITY_FINISH");
                                            return;
                                        }
                                        showAd();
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
                    public void onAdFailCode(Object object, String adsId, String type, String status, String description) {
                        // A fail passes on an empty description, not the view's own one.
                        loading = false;
                        downloadStatus = "2";
                        notifyFail(object, data, type, status, "");
                    }

                    @Override
                    public void onAdErrorCode(Object object, String adsId, String type, String status, String description) {
                        loading = false;
                        downloadStatus = "2";
                        // Unlike a fail, an error also clears the stored success description.
                        extraData = "";
                        notifyError(object, data, type, status, description);
                    }

                    @Override
                    public void onAdEvent(Object object, String adsId, String type, String status, String description) {
                        // The outer listener hears about the event before the page reacts to close
                        // or click.
                        notifyEvent(object, data, type, status, description);
                        if (type != null && !"".equals(type)) {
                            if ("close".equals(type)) {
                                // Closing always means a full teardown, so the page must go
                                // through setData again before the next request.
                                destroy("onadevent close event", true);
                            }
                            if ("adclick".equals(type)) {
                                if ("1".equals(autoFinish)) {
                                    destroy("onadevent click event autoFinish on", true);
                                } else {
                                    // With autoFinish off, the view is destroyed without reload,
                                    // but the page keeps both its reference to the view and its
                                    // dialog.
                                    destroy("onadevent click event autoFinish off", false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPermissionSetting(Object object, String description) {
                        notifyPermissionSetting(object, description);
                    }
                });
            } else {
                Log.e("MZ_", "AdManPage Context is null");
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("AdManPage.setData : "));
        }

    }

    /**
     * Affects the background test in the next request at once, but reaches a view only when
     * setData next creates one.
     */
    public void isUsedBackgroundCheck(String backgroundCheckYn) {
        this.backgroundCheck = backgroundCheckYn;
    }

    /**
     * Passes the host's pause on to the current view, if there is one.
     */
    public void onPause() {
        if (adManView != null) {
            adManView.onPause();
        }
    }

    public void onResume() {
        if (adManView != null) {
            adManView.onResume();
        }
    }

    /**
     * Sets downloadStatus to "0" before any check, so early returns leave it at "0". The checks
     * run in this order: context, data, screen on, app foreground, network, view present. Each
     * failed check reports its own status and stops the request. The parameter handler goes only
     * to the view; the page's own notifications still use the field.
     */
    public void request(Handler eventHandler) {
        try {
            AdConfig.showVersion(context, "ADPAGE_CALL " + MzLog.buildLogInfo(), adData, backgroundCheck, autoFinish);

            downloadStatus = "0";
            if (context == null) {
                notifyFail(this, adData, "error", AdResponseCode.Status.ERROR, "Context is null");
                return;
            }
            if (adData == null) {
                notifyFail(this, null, "error", AdResponseCode.Status.ERROR, "adData is null");
                return;
            }
            // Closing the previous dialog restores the saved orientation. Its listener destroys
            // the view only if it still showed the current adManView.
            if (this.dialog != null) {
                MzLog.logView("DIALOG_DISMISS");
                this.dialog.dismiss();
            }

            // 화면 상태
            if (!ClickRouter.isScreenInteractive(context)) {
                MzLog.d("AdManPage 화면 꺼짐상태");
                notifyFail(this, adData, "device_screen_off", AdResponseCode.Status.DEVICE_SCREEN_OFF, "");
                return;
            }

            // 앱 상태
            if (ClickRouter.isAppInBackground(context, this.backgroundCheck)) {
                notifyFail(this, adData, "app_lifecycle_back", AdResponseCode.Status.APP_LIFECYCLE_BACK, "");
                return;
            }
            MzLog.d("AdManPage app foreground");

            // 네트워크 체크
            if (!ClickRouter.isOnline(context)) {
                MzLog.d("AdManPage app background");
                notifyFail(this, adData, "devicenetworkerror", AdResponseCode.Status.DEVICE_NETWORK_ERROR, "");
                return;
            }
            if (adManView == null) {
                notifyFail(this, adData, "error", AdResponseCode.Status.ERROR, "adManView is null");
                return;
            }
            // The result comes back through the inner listener set up in setData.
            adManView.request(eventHandler);
        } catch (Exception e) {
            // Any unexpected exception is reported as a failure, with its stack trace as the
            // description.
            notifyFail(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
            ErrorLogger.logError(e, new StringBuilder("AdManPage.request : "));
        }
    }

    /**
     * Full teardown with reload, meant for when the host activity is destroyed.
     */
    public void onDestroy() {
        try {
            MzLog.logView("ADMANPAGE_ONDESTROY_EX");
            destroy("ondestroy()", true);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("admanpage.ondestroy : "));
        }
    }

    /**
     * Read only when a click event arrives, so a change applies to the next click.
     */
    public void setAutoFinish(String autoFinishYn) {
        this.autoFinish = autoFinishYn;
    }
}
