/*
 * Wraps an Android WebView that loads an ad content page and passes events between that page and
 * the host app's listener. The constructor makes a transparent, full-size WebView and an MRAID
 * command handler. request() calls buildParams to set the JSON params and contentsUrl, then posts
 * the page load onto the caller's handler. Page events enter through dispatchBridgeEvent, which
 * forwards video milestones to the OM SDK session, starts or stops viewability and MRAID scroll
 * tracking on adManView, and reports each event through fireAdEvent. pause, resume and destroy
 * carry the host lifecycle over to the WebView and the OM SDK sessions.
 */
package com.fenravan.sdk.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenravan.sdk.mraid.ClickRouter;
import com.fenravan.sdk.mraid.ErrorLogger;
import com.fenravan.sdk.mraid.MraidCommandHandler;
import com.fenravan.sdk.omid.OmSessionBase;
import com.fenravan.sdk.bridge.JsBridge;
import com.fenravan.sdk.omsdk.OmsdkManager;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;

import java.net.URLEncoder;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class MzWebView {
    public static int defaultTimeout = 10000;
    public boolean renderPending = true;
    public WebView webView = null;
    public Context context = null;
    /**
     * Replaced with a new object on each buildParams call, so keys from an earlier request never
     * carry over.
     */
    public JSONObject params = null;
    public final AdData adData;
    public Handler eventHandler = null;
    /**
     * The page that request() loads. buildParams overwrites it on every call, choosing it by
     * server type and API mode.
     */
    public String contentsUrl = "https://content-host.example/sdk/js/ver/200/contents.html";
    public AdListener adListener;
    public MraidCommandHandler mraidHandler = null;
    /**
     * Bound to the main looper and passed to every bridge JavaScript call in this class.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public JsBridge bridge;
    /**
     * Passed to adManView.checkViewability when an "imp" event arrives.
     */
    public int viewableTime = 0;
    /**
     * Holds the used_mraid value from the latest endcard_start JSON that contained one. The imp
     * and endcard_start branches treat only "1" as MRAID mode.
     */
    public String usedMraid = "0";
    /**
     * Type of the last event that got through dispatchBridgeEvent. Events with status "mraid"
     * return early and leave it unchanged.
     */
    public String lastType = "";
    public AdManView adManView;
    public final OmsdkManager omsdkManager;
    public OmSessionBase omsdkSession;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this object. It is used only to cancel pendingRunnable.
     */
    public final Handler handler = new Handler();
    public Runnable pendingRunnable;

    public ArrayList eventQueue = new ArrayList();

    /**
     * Needs a thread with a looper, because of the no-argument Handler field initializer. The OM
     * SDK manager is created first. The view is given MATCH_PARENT layout params so it fills
     * whatever RelativeLayout it is added to.
     */
    public MzWebView(Context context, AdData adData) {
        MzLog.d("MZWebview");
        omsdkManager = new OmsdkManager(context);
        this.context = context;
        this.adData = adData;
        lastType = "";

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayoutParams(layoutParams);

        mraidHandler = new MraidCommandHandler(context);
        // The session gets a back reference to this wrapper together with the ad data.
        mraidHandler.session = new MraidSession(this, adData);
    }

    /**
     * Saves handler as eventHandler, which every listener callback in this class is posted to. It
     * then cancels any pending runnable, builds params, and posts loadUrl so the load runs on that
     * handler's thread. The adData argument is used only in failure reports; buildParams reads the
     * adData field set in the constructor.
     */
    public final void request(String[] paraFlag, String[] paraValue, final AdData adData, String adID, String installId, Handler handler) {
        MzLog.d("MZWebview: request");
        try {
            this.eventHandler = handler;
            Runnable current = pendingRunnable;
            if (current != null) {
                this.handler.removeCallbacks(current);
                pendingRunnable = null;
            }

            buildParams(paraFlag, paraValue, adID, installId);
            // webView is null once destroy's delayed task has run. The request then ends here and
            // no failure is reported.
            if (webView == null) return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read again when the task runs, because destroy's delayed task may have
                        // cleared the field after the post.
                        WebView w = webView;
                        if (w == null) {
                            MzLog.e("MZWebview request : webview is null");
                            fireAdFail(adManView, adData, "error", AdResponseCode.Status.ERROR, "webview is null");
                            return;
                        }
                        w.loadUrl(contentsUrl);
                    } catch (final Exception e) {
                        ErrorLogger.logError(e, new StringBuilder("MZWebview request : "));
                        fireAdFail(adManView, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
                    }
                }
            });

            MzLog.d(("\u26e4\u26e5\u26e6\u26e7\u2606\u2605\u2729\u272b\u272c webview version : " + webView.getSettings().getUserAgentString()));
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Returning true consumes the long press, so the WebView's default long-press handling
            // never runs.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MzLog.d("On Long Press Web View");
                    return true;
                }
            });
        } catch (final Exception e) {
            // Exceptions thrown by buildParams, including the checked ones that @SneakyThrows lets
            // through, end up here and become a fail report.
            ErrorLogger.logError(e, new StringBuilder("MZWebview request : "));
            fireAdFail(adManView, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
        }
    }

    /**
     * pauseTimers and resumeTimers apply to every WebView in the process, not only this one.
     */
    public final void resume() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        if (omsdkManager != null) {
            try {
                if (omsdkManager.enabled) {
                    OmSessionBase adSession = omsdkManager.adSession;
                    if (adSession != null) {
                        adSession.onResume();
                    }
                }
            } catch (Exception e) {
                // A failure while resuming the OM session is rethrown unchecked, so it reaches the
                // caller of resume().
                throw new RuntimeException(e);
            }
        }
    }

    public final void pause() {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        if (omsdkManager != null) {
            try {
                if (omsdkManager.enabled) {
                    OmSessionBase adSession = omsdkManager.adSession;
                    if (adSession != null) {
                        adSession.onPause();
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Two OM sessions are closed on their own paths: the omsdkSession field, used for video
     * events, and the manager's adSession. Each is finished only if it is present.
     */
    public final void destroy() {
        try {
            if (omsdkSession != null) {
                MzLog.e("omsdk : omsdk is alive ");
                omsdkSession.finishSession();
                MzLog.e("omsdk : omsdk is finish ");
                omsdkSession = null;
            } else {
                MzLog.e("omsdk : omsdk is gone ");
            }

            // The view is torn down only when a bridge is also set. Without a bridge, the WebView
            // keeps its parent and is not destroyed.
            if (webView != null && bridge != null) {
                MzLog.d("MZWebview: onDestroy");

                Runnable current = pendingRunnable;
                if (current != null) {
                    handler.removeCallbacks(current);
                    pendingRunnable = null;
                }
                // The view is detached from its parent before the delayed destroy, so no layout
                // keeps showing it.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
                webView.removeAllViews();

                // Destruction runs 300 ms later on the main looper; until then webView stays
                // non-null, so other methods can still reach the detached view. A second destroy()
                // in that time queues a second task, which finds the view already gone.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (webView != null) webView.destroy();
                    webView = null;
                }, 300L);
            }
            if (omsdkManager != null) {
                if (omsdkManager.enabled) {
                    boolean handled = false;

                    OmSessionBase adSession = omsdkManager.adSession;
                    if (adSession != null) {
                        adSession.finishSession();
                        omsdkManager.adSession = null;
                        handled = true;
                    }

                    // Manager state is reset only when an adSession was actually finished. An
                    // enabled manager with no session keeps its flags.
                    if (handled) {
                        omsdkManager.started = false;
                        omsdkManager.config = null;
                        omsdkManager.state = 0;
                        omsdkManager.flags = 0;
                        omsdkManager.enabled = false;
                    }
                }
            }
        } catch (final Exception ignored) {}
    }

    /**
     * Drops the event with a log line if no handler or listener is set. The new thread only posts,
     * so onAdEvent runs on eventHandler's looper. adListener is checked again inside the task
     * because it can change before the task runs. A null adData is reported with an empty id.
     */
    public final void fireAdEvent(final Object target, final AdData adData, final String type, final String status, final String jsonDataString) {
        if (eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
            return;
        }
        if (adListener == null) {
            MzLog.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
            return;
        }

        new Thread(() -> eventHandler.post(() -> {
            if (adListener != null) {
                if (adData != null) {
                    adListener.onAdEvent(target, adData.getId(), type, status, jsonDataString);
                } else {
                    adListener.onAdEvent(target, "", type, status, jsonDataString);
                }
            }
        })).start();
    }

    /**
     * Stops viewability tracking and resets the WebView layer type before reporting success. With
     * no WebView, it reports a "webview is null" failure instead. This method does not check
     * adListener up front; a missing listener is only logged inside the posted task.
     */
    public final void fireAdSuccess(final Object target, final AdData adData, final String type, final String status, final String message) {
        try {
            if (adManView != null) adManView.destroyViewability();
            if (webView != null) {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
                if (eventHandler != null) {
                    new Thread(() -> eventHandler.post(() -> {
                        if (adListener != null) {
                            if (adData != null) {
                                adListener.onAdSuccessCode(target, adData.getId(), type, status, message);
                            } else {
                                adListener.onAdSuccessCode(target, "", type, status, message);
                            }
                        } else {
                            MzLog.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
                        }
                    })).start();
                } else {
                    MzLog.d("MZWebview : eventHandler is null");
                    return;
                }
            } else {
                MzLog.d("MZWebview is null");
                // fireAdFail would drop the report anyway without these two fields; checking here
                // skips the call.
                if (eventHandler != null && adListener != null) {
                    fireAdFail(adManView, adData, "error", AdResponseCode.Status.ERROR, "webview is null");
                }
            }
        } catch (final Exception e) {
            MzLog.d("MZWebview : mAdSuccessCode " + e.getMessage());
        }
    }

    /**
     * Same posting pattern as fireAdEvent, delivered through onAdFailCode.
     */
    public final void fireAdFail(final Object target, final AdData adData, final String type, final String status, final String message) {
        if (eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
            return;
        }
        if (adListener == null) {
            MzLog.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
            return;
        }
        new Thread(() -> eventHandler.post(() -> {
            if (adListener != null) {
                if (adData != null) {
                    adListener.onAdFailCode(target, adData.getId(), type, status, message);
                } else {
                    adListener.onAdFailCode(target, "", type, status, message);
                }
            }
        })).start();
    }

    @SneakyThrows
    public final void buildParams(String[] paraFlag, String[] paraValue, String adID, String installId) {
        // An isCloseShow value of "-1" means the API mode decides: interstitial shows close ("1"),
        // ending and banner hide it ("0"), and any other mode keeps "1". Any other value is copied
        // as is. For example, "-1" with the banner mode gives "0".
        String closeShow = "1";
        String showclose = adData.getIsCloseShow();
        if ("-1".equals(showclose)) {
            if (AdConfig.API_INTER.equals(adData.getApiMode())) {
                closeShow = "1";
            } else if (AdConfig.API_ENDING.equals(adData.getApiMode())) {
                closeShow = "0";
            } else if (AdConfig.API_BANNER.equals(adData.getApiMode())) {
                closeShow = "0";
            }
        } else {
            closeShow = showclose;
        }

        params = new JSONObject();
        params.put("requestmode", adData.getRequestmode());
        params.put("apimodule", adData.getApiModule());
        params.put("adno", adData.getApiMode());
        params.put("sdktype", adData.getSdkType());
        params.put("bridgetype", "and");
        params.put("adid", adID);
        params.put("installID", installId);
        params.put("w", adData.getAdAreaWidth());
        params.put("h", adData.getAdAreaHeight());
        params.put("sdk_v", "3.1.1");
        params.put("appId", adData.getAppId());
        params.put("appName", adData.getAppName());
        params.put("showclose", closeShow);
        params.put("logtype", MzLog.ISLOG ? "1" : "0");

        contentsUrl = "https://content-host.example/sdk/js/ver/200/contents.html";
        // getServerType() must not be null here, since equals is called on its result.
        if (adData.getServerType().equals("ad_plus")) {
            contentsUrl = "https://plus-host.example/sdk/3.1.0/contents.html";
        }
        // The scheme is https in every request mode
        String[] s = contentsUrl
                .split("://");
        if (s.length > 1) contentsUrl = "https://" + s[1];
        else contentsUrl = "https://" + contentsUrl;

        // Movie mode swaps in the movie page unless the server type is ad_plus, adds the playback
        // option keys, and always sends viewability as "0".
        if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {
            params.put("auto_play", adData.getAutoPlay());
            params.put("auto_replay", adData.getAutoReplay());
            params.put("click_full_area", adData.getClickFullArea());
            params.put("muted", adData.getMuted());
            params.put("viewability", "0");
            params.put("sound_btn_show", adData.getSoundBtnShow());
            params.put("click_btn_show", adData.getClickBtnShow());
            params.put("skip_btn_show", adData.getSkipBtnShow());
            params.put("elementMode", adData.getElementMode());

            contentsUrl = "https://content-host.example/sdk/js/ver/200/contents_movie.html";
            if (adData.getServerType().equals("ad_plus")) {
                contentsUrl = "https://plus-host.example/sdk/3.1.0/contents.html";
            }
            s = contentsUrl
                    .split("://");
            if (s.length > 1) contentsUrl = "https://" + s[1];
            else contentsUrl = "https://" + contentsUrl;
        }

        // Each array is used as [key, value]: paraFlag[0] names the key for paraFlag[1], and
        // paraValue[0] names the key for paraValue[1].
        String v1 = paraFlag[1];
        String v2 = paraValue[1];
        if (v1 != null && !"".equals(v1)) {
            v1 = URLEncoder.encode(v1, "UTF-8");
            // ad_plus servers get the value encoded twice. For example, "a b" becomes "a+b" and
            // then "a%2Bb".
            if ("ad_plus".equals(adData.getServerType())) v1 = URLEncoder.encode(v1, "UTF-8");
        }
        if (v2 != null && !"".equals(v2)) {
            v2 = URLEncoder.encode(v2, "UTF-8");
            if ("ad_plus".equals(adData.getServerType())) v2 = URLEncoder.encode(v2, "UTF-8");
        }
        // Null or empty values are stored without encoding. A null value makes JSONObject.put
        // remove the key.
        params.put(paraFlag[0], v1);
        params.put(paraValue[0], v2);
    }

    /**
     * Acts only for the interstitial, banner and ending API modes. It sends the flag as the string
     * "true" or "false" to the page's setIsViewable function. A missing view or bridge is only
     * logged.
     */
    public final void bridgeSetViewable(boolean viewable) {
        if (adData == null) {
            MzLog.e("bridgeMraidSetViewable : adData is null");
            return;
        }

        if (!AdConfig.API_INTER.equals(adData.getApiMode()) && !AdConfig.API_BANNER.equals(adData.getApiMode()) && !AdConfig.API_ENDING.equals(adData.getApiMode())) {
            MzLog.e("bridgeMraidSetViewable : AdConfig.API is " + adData.getApiMode());
            return;
        }

        if (webView == null || bridge == null || mainHandler == null) {
            MzLog.e("bridgeMraidSetViewable : webviewArea is " + webView);
            MzLog.e("bridgeMraidSetViewable : bridgeCall is " + bridge);
        } else {
            bridge.javascriptCall(mainHandler, webView, "setIsViewable", new String[]{viewable ? "true" : "false"});
        }
    }

    /**
     * Runs only for the interstitial, banner and ending modes, and only with a view and a bridge
     * present. Each of the five capability flags is "false" only when the ad data holds exactly
     * "0", so a null value gives "true". The flags are sent to setSupports in the order sms, tel,
     * calendar, storePicture, inlineVideo.
     */
    public final void startMraidSupport() {
        if (adData == null
                || (!AdConfig.API_INTER.equals(adData.getApiMode()) && !AdConfig.API_BANNER.equals(adData.getApiMode()) && !AdConfig.API_ENDING.equals(adData.getApiMode()))
                || webView == null
                || bridge == null
                || mainHandler == null) {
            return;
        }

        new Thread(() -> {
            String sms = "0".equals(adData.getSms()) ? "false" : "true";
            String tel = "0".equals(adData.getTel()) ? "false" : "true";
            String cal = "0".equals(adData.getCalendar()) ? "false" : "true";
            String st = "0".equals(adData.getStorePicture()) ? "false" : "true";
            String iv = "0".equals(adData.getInlineVideo()) ? "false" : "true";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("mraid Support = {");
            stringBuilder.append("sms : " + sms + ", ");
            stringBuilder.append("tel : " + tel + ", ");
            stringBuilder.append("calendar : " + cal + ", ");
            stringBuilder.append("storePicture : " + st + ", ");
            stringBuilder.append("inlineVideo : " + iv + " ");
            stringBuilder.append("}");
            MzLog.d(stringBuilder.toString());
            bridge.javascriptCall(mainHandler, webView, "setSupports", new String[]{sms, tel, cal, st, iv});
        }).start();
    }

    public final void dispatchBridgeEvent(Object target, AdData adData, String type, String status, String jsonData) {
        MzLog.d("MZWebview : type " + type);
        // A repeated event of the same type is dropped
        if (lastType != "" && lastType.equals(type)) {
            MzLog.devLog("DU_" + type);
            return;
        }

        // Volume is read only in movie mode and stays 0 when the JSON has no usable "volume" field
        // or does not parse.
        float videoVolume = 0f;
        if (AdConfig.API_MOVIE.equals(adData.getApiMode()) && jsonData != null && !"".equals(jsonData)) {
            try {
                final JSONObject json = new JSONObject(jsonData);
                if (json.has("volume") && !json.isNull("volume"))
                    videoVolume = Float.parseFloat(json.getString("volume"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // MRAID commands go to fireAdMraid, which reports them itself. Returning here skips both
        // fireAdEvent and the lastType update.
        if ("mraid".equals(status)) {
            fireAdMraid(target, adData, type, jsonData);
            return;
        } else if ("imp".equals(type)) {
            // In movie mode the MRAID flag passed to checkViewability is always false. In other
            // modes it is true only when usedMraid is "1".
            if (adManView != null) adManView.checkViewability(viewableTime, AdConfig.API_MOVIE.equals(adData.getApiMode()) ? false : "1".equals(usedMraid));

        } else if ("start".equals(type)) {
        } else if ("firstQ".equals(type)) {

            // The "start" branch does nothing. The OM session is started here instead, with the
            // current volume and the script duration, just before first quartile is reported.
            if (omsdkSession != null) {
                omsdkSession.onStart(videoVolume, adData.getDurationForScript());
                omsdkSession.onFirstQuartile();
            }
        } else if ("midQ".equals(type)) {
            if (omsdkSession != null) {
                omsdkSession.onMidpoint();
            }
        } else if ("thirdQ".equals(type)) {
            if (omsdkSession != null) {
                omsdkSession.onThirdQuartile();
            }
        } else if ("complete".equals(type)) {
            // Completion, skip and close all stop viewability tracking. Only completion and skip
            // are also passed to the OM session.
            if (omsdkSession != null) {
                omsdkSession.onComplete();
            }
            if (adManView != null) adManView.destroyViewability();
        } else if ("skip".equals(type)) {
            if (omsdkSession != null) {
                omsdkSession.onSkipped();
            }
            if (adManView != null) adManView.destroyViewability();
        } else if ("adclick".equals(type)) {
            if (omsdkSession != null) {
                omsdkSession.onClick();
            }
        } else if ("close".equals(type)) {
            if (adManView != null) adManView.destroyViewability();
        } else if ("volume_change".equals(type)) {
            if (omsdkSession != null) {
                omsdkSession.onVolumeChange(videoVolume);
            }
        } else if ("video_pause".equals(type)) {
            if (omsdkSession != null) {
                omsdkSession.onPause();
            }
        } else if ("video_resume".equals(type)) {
            if (omsdkSession != null) {
                omsdkSession.onResume();
            }
        } else if ("endcard_start".equals(type)) {
            // Applies to movie mode only. If the JSON has no used_mraid, the value from an earlier
            // event stays in place.
            if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {
                if (jsonData != null && !"".equals(jsonData)) {
                    try {
                        final JSONObject json = new JSONObject(jsonData);
                        if (json.has("used_mraid") && !json.isNull("used_mraid"))  usedMraid = json.getString("used_mraid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if ("1".equals(usedMraid))  startMraidSupport();
                if (adManView != null) {
                    adManView.destroyViewability();
                    boolean mraidMode = "1".equals(usedMraid);
                    // Viewability tracking is replaced by MRAID scroll tracking, with the mode
                    // taken from usedMraid.
                    adManView.checkMraidScroll(mraidMode);
                }
            }

        } else if ("endcard_close".equals(type)) {
            if (adManView != null) adManView.destroyMraidScroll();
        } else if ("ended".equals(type)) {
            if (adManView != null) adManView.destroyMraidScroll();
        }
        // Every event that reaches this point is reported, including types no branch handled.
        // lastType is updated afterwards, so a failure during reporting leaves it unchanged.
        fireAdEvent(target, adData, type, status, jsonData);
        lastType = type;
    }

    /**
     * Reports with an empty status in every case. For "open", viewability is stopped and a
     * synthetic "adclick" event is sent, both only when adManView is present; the URL is then
     * opened through ClickRouter in any case, even when it is empty. For "close", a "close" event
     * is sent the same way.
     */
    public final void fireAdMraid(final Object target, final AdData adData, final String type,
                       final String jsonDataString) {
        final String status = "";
        MzLog.d("MZWebview : mAdMraid type : " + type + " status :  jsonDataString : " + jsonDataString);
        if (jsonDataString != null && !"".equals(jsonDataString)) {
            try {
                final JSONObject json = new JSONObject(jsonDataString);
                String url = "";

                if (json.has("url") && !json.isNull("url"))
                    url = json.getString("url");

                if ("open".equals(type)) {
                    if (adManView != null) {
                        adManView.destroyViewability();
                        fireAdEvent(adManView, adData, "adclick", "", "");
                    }
                    ClickRouter.goClickUrl(context, url);
                } else if ("close".equals(type)) {
                    if (adManView != null) {
                        adManView.destroyViewability();
                        fireAdEvent(adManView, adData, "close", "", "");
                    }
                } else if ("playVideo".equals(type)) {
                } else if ("storePicture".equals(type)) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The MRAID event itself is reported after that handling, even if its JSON failed to
        // parse. Unlike fireAdEvent, this method does not check adListener up front.
        if (eventHandler != null) {
            new Thread(() -> eventHandler.post(() -> {
                if (adListener != null) {
                    if (adData != null) {
                        adListener.onAdEvent(target, adData.getId(), type, status, jsonDataString);
                    } else {
                        adListener.onAdEvent(target, "", type, status, jsonDataString);
                    }
                } else {
                    MzLog.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
                }
            })).start();
        } else {
            MzLog.d("MZWebview : eventHandler is null");
        }
    }
}
