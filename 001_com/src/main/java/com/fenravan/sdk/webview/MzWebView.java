/*
 * Wraps an Android WebView that loads an ad contents page, builds that page's JSON request
 * parameters from AdData, and relays page events to an AdListener, a viewability view and an OM
 * SDK session. The constructor creates the WebView and an AdWebClient. request() then fills
 * requestParams and contentsUrl through buildRequestParams and posts loadUrl to the caller's
 * handler. dispatchEvent de-duplicates each incoming event type and routes it: "mraid" events go
 * to handleMraidEvent, while the rest drive OM SDK calls, viewability checks and the listener.
 * Every listener notification starts a thread that posts the callback to eventHandler. destroy()
 * finishes the OM session and releases the WebView 300 ms later.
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

import com.fenravan.sdk.omsdk.AdUserInterface;
import com.fenravan.sdk.util.AdWebClient;
import com.fenravan.sdk.util.ErrorLogger;
import com.fenravan.sdk.util.UrlOpener;
import com.fenravan.sdk.verification.HtmlStringBuilder;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MzWebView {
    /**
     * Created in the constructor and set to null only by destroy()'s delayed task; most methods
     * check it for null before use.
     */
    public WebView webView = null;
    public Context context = null;
    /**
     * Replaced with a new object on each buildRequestParams call, so keys from an earlier request
     * never carry over.
     */
    public JSONObject requestParams = null;
    /**
     * Set by request(); every listener callback is posted to this handler, so callbacks run on its
     * thread.
     */
    public Handler eventHandler = null;
    public final AdData adData;
    /**
     * Overwritten by buildRequestParams with a scheme chosen by the request mode; the loadUrl task
     * posted by request() reads it only when it runs.
     */
    public String contentsUrl = "https://static.example/sdk/js/ver/200/contents.html";
    public AdManView adManView;
    public AdWebClient webClient = null;
    /**
     * Passed unchanged to checkViewability when an "imp" event arrives.
     */
    public int viewabilityIndex = 0;
    public AdListener adListener;
    /**
     * Bound to the main looper; given to bridgeCall for each JavaScript call so those calls can be
     * routed to the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public JsBridge bridgeCall;
    /**
     * "1" marks an end card that uses MRAID; it is set from the "used_mraid" key of an
     * endcard_start event and read on "imp" and endcard_start.
     */
    public String usedMraid = "0";
    /**
     * Last non-MRAID event type dispatched; dispatchEvent drops any event whose type equals it,
     * and "" means nothing has been dispatched yet.
     */
    public String lastType = "";
    public boolean enabled = true;
    public static int timeoutMs = 10000;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object;
     * pendingTask is removed from it.
     */
    public final Handler uiHandler = new Handler();
    public Runnable pendingTask;
    public AdUserInterface omSdkSession;
    public ArrayList pendingList = new ArrayList();

    /**
     * firstPair and secondPair are key/value arrays with the key at index 0 and the value at index
     * 1, so each needs at least two elements. Any throwable raised here, including the checked
     * UnsupportedEncodingException, leaves through sneakyThrow unchanged. contentsUrl and most
     * keys are already written when a later step throws.
     */
    public final void buildRequestParams(String[] firstPair, String[] secondPair, String adId, String installId) {
        try {
            int minParts = 1;
            String showClose;
            // "-1" means derive the close button from the API mode: an interstitial gives "1",
            // ending or banner gives "0", and any other mode gives "1"; any other value is sent as
            // it is.
            if ("-1".equals(this.adData.getIsCloseShow())) {
                if (AdConfig.API_INTER.equals(this.adData.getApiMode())) {
                    showClose = "1";
                } else if (AdConfig.API_ENDING.equals(this.adData.getApiMode())) {
                    showClose = "0";
                } else if (AdConfig.API_BANNER.equals(this.adData.getApiMode())) {
                    showClose = "0";
                } else {
                    showClose = "1";
                }
            } else {
                showClose = this.adData.getIsCloseShow();
            }

            this.requestParams = new JSONObject();
            this.requestParams.put("requestmode", this.adData.getRequestmode());

            this.requestParams.put("apimodule", this.adData.getApiModule());
            this.requestParams.put("sdktype", this.adData.getSdkType());
            this.requestParams.put("bridgetype", "and");
            this.requestParams.put("adid", adId);
            this.requestParams.put("installID", installId);
            this.requestParams.put("w", this.adData.getAdAreaWidth());
            this.requestParams.put("h", this.adData.getAdAreaHeight());
            this.requestParams.put("sdk_v", "3.0.0");
            this.requestParams.put("appId", this.adData.getAppId());
            this.requestParams.put("showclose", showClose);
            // Mirrors the SDK's global log switch, so the page logs only when MzLog.ISLOG is set.
            this.requestParams.put("logtype", MzLog.ISLOG ? "1" : "0");
            // Only server type "ad_plus" selects the relay page. getServerType() is dereferenced
            // directly, so a null server type throws here and is rethrown.
            String url=this.adData.getServerType().equals("ad_plus")?"https://relay.example/sdk/3.0.0/contents.html":"https://static.example/sdk/js/ver/200/contents.html";
            this.contentsUrl = url;
            String[] urlParts = url.split("://");

            StringBuilder urlBuilder;
            if (urlParts.length > minParts) {
                urlBuilder = new StringBuilder();
                if ("real".equals(this.adData.getRequestmode())) {
                    url = "https://";
                } else {
                    url = "http://";
                }

                this.contentsUrl = urlBuilder.append(url).append(urlParts[1]).toString();
            } else {
                // Reached only for a URL without "://"; the chosen scheme is then prefixed to the
                // whole URL.
                urlBuilder = new StringBuilder();
                if ("real".equals(this.adData.getRequestmode())) {
                    url = "https://";
                } else {
                    url = "http://";
                }

                this.contentsUrl = urlBuilder.append(url).append(this.contentsUrl).toString();
            }

            // Movie mode adds the player options and always sends viewability "0". It also swaps
            // in the movie page, or the same relay page for ad_plus, and applies the same scheme
            // rule as above.
            if (AdConfig.API_MOVIE.equals(this.adData.getApiMode())) {
                this.requestParams.put("auto_play", this.adData.getAutoPlay());
                this.requestParams.put("auto_replay", this.adData.getAutoReplay());
                this.requestParams.put("click_full_area", this.adData.getClickFullArea());
                this.requestParams.put("muted", this.adData.getMuted());
                this.requestParams.put("viewability","0");
                this.requestParams.put("sound_btn_show", this.adData.getSoundBtnShow());
                this.requestParams.put("click_btn_show", this.adData.getClickBtnShow());
                this.requestParams.put("skip_btn_show", this.adData.getSkipBtnShow());
                this.requestParams.put("elementMode", this.adData.getElementMode());
                String contentUrl=this.adData.getServerType().equals("ad_plus")?"https://relay.example/sdk/3.0.0/contents.html":"https://static.example/sdk/js/ver/200/contents_movie.html";
                this.contentsUrl = contentUrl;
                String[] contentsArr = contentUrl.split("://");
                if (contentsArr.length > 1) {
                    this.contentsUrl = new StringBuilder().append( "real".equals(this.adData.getRequestmode()) ? "https://" : "http://").append(contentsArr[1]).toString();
                } else {
                    this.contentsUrl = new StringBuilder().append("real".equals(this.adData.getRequestmode()) ? "https://" : "http://").append(this.contentsUrl).toString();
                }
            }

            // A null or empty value is passed through unencoded; org.json's put with a null value
            // removes the key instead of storing it.
            String firstValue = firstPair[1];
            String secondValue = secondPair[1];
            // Values are URL-encoded; for the ad_plus server they are encoded twice.
            if(firstValue != null && !"".equals(firstValue)){
                // Example: "a b&c" encodes to "a+b%26c", and for ad_plus encodes again to
                // "a%2Bb%2526c".
                firstValue = URLEncoder.encode(firstValue, "UTF-8");
                if("ad_plus".equals(this.adData.getServerType())){
                    firstValue = URLEncoder.encode(firstValue,"UTF-8");
                }
            }
            if(secondValue != null && !"".equals(secondValue)){
                secondValue = URLEncoder.encode(secondValue, "UTF-8");
                if("ad_plus".equals(this.adData.getServerType())){
                    secondValue = URLEncoder.encode(secondValue,"UTF-8");
                }
            }

            // If both pairs share a key, the second value overwrites the first.
            this.requestParams.put(firstPair[0], firstValue);
            this.requestParams.put(secondPair[0], secondValue);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only ends the catch block.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Pushes the ad's MRAID feature flags to the page, but only for the interstitial, banner and
     * ending modes. A null adData, any other mode, or a missing webView, bridgeCall or mainHandler
     * ends it without a log. Each flag is "true" unless the source value is exactly "0", so a null
     * value also counts as "true".
     */
    public final void sendSupports() {
        if (this.adData == null) {
        } else if (!AdConfig.API_INTER.equals(this.adData.getApiMode()) && !AdConfig.API_BANNER.equals(this.adData.getApiMode()) && !AdConfig.API_ENDING.equals(this.adData.getApiMode())) {
        } else {
            if (this.webView == null || this.bridgeCall == null || this.mainHandler == null) {
                return;
            }
            // The work runs on a new thread; the page call itself goes through bridgeCall with
            // mainHandler.
            new Thread(() -> {
                String sms = !"0".equals(this.adData.getSms()) ? "true" : "false";
                String tel = !"0".equals(this.adData.getTel()) ? "true" : "false";
                String calendar = !"0".equals(this.adData.getCalendar()) ? "true" : "false";
                String storePicture = !"0".equals(this.adData.getStorePicture()) ? "true" : "false";
                String inlineVideo = !"0".equals(this.adData.getInlineVideo()) ? "true" : "false";
                StringBuilder supportLog = new StringBuilder();
                supportLog.append("mraid Support = {");
                supportLog.append("sms : " + sms + ", ");
                StringBuilder lastPart = HtmlStringBuilder.appendSegment(HtmlStringBuilder.appendSegment(HtmlStringBuilder.appendSegment(new StringBuilder("tel : "), tel, ", ", supportLog, "calendar : "), calendar, ", ", supportLog, "storePicture : "), storePicture, ", ", supportLog, "inlineVideo : ");
                supportLog.append(lastPart.append(inlineVideo).append(" ").toString());
                supportLog.append("}");
                MzLog.d(supportLog.toString());
                // The page's setSupports receives five strings in a fixed order: sms, tel,
                // calendar, storePicture, inlineVideo.
                this.bridgeCall.javascriptCall(this.mainHandler, this.webView, "setSupports", new String[]{sms, tel, calendar, storePicture, inlineVideo});
            }).start();
        }
    }

    /**
     * Sends the view's visibility to the page's setIsViewable as "true" or "false", gated by the
     * same three API modes as sendSupports. Unlike sendSupports, each rejected case is logged as
     * an error.
     */
    public final void setViewable(boolean viewable) {
        if (this.adData == null) {
            MzLog.e("bridgeMraidSetViewable : adData is null");
        } else {
            if (!AdConfig.API_INTER.equals(this.adData.getApiMode()) && !AdConfig.API_BANNER.equals(this.adData.getApiMode()) && !AdConfig.API_ENDING.equals(this.adData.getApiMode())) {
                StringBuilder apiLog = new StringBuilder();
                String apiMode = this.adData.getApiMode();
                MzLog.e(apiLog.append("bridgeMraidSetViewable : AdConfig.API is ").append(apiMode).toString());
            } else {
                if (this.webView == null || this.bridgeCall == null || this.mainHandler == null) {
                    MzLog.e(new StringBuilder().append("bridgeMraidSetViewable : webviewArea is ").append(this.webView).toString());
                    MzLog.e(new StringBuilder().append("bridgeMraidSetViewable : bridgeCall is ").append(this.bridgeCall).toString());
                    return;
                }

                String functionName = "setIsViewable";
                String v = viewable ? "true" : "false";
                String[] valueArray = new String[]{v};

                bridgeCall.javascriptCall(mainHandler, webView, functionName, valueArray);
            }
        }
    }

    /**
     * Finishes the OM session first and nulls it, so a repeated destroy() does not finish it
     * twice. The WebView teardown runs only when both webView and bridgeCall are non-null;
     * otherwise only the OM step happens. Any exception is swallowed.
     */
    public final void destroy() {
        try {
            if (this.omSdkSession != null) {
                MzLog.e("omsdk : omsdk is alive ");
                this.omSdkSession.finish();
                MzLog.e("omsdk : omsdk is finish ");
                this.omSdkSession = null;
            } else {
                MzLog.e("omsdk : omsdk is gone ");
            }
            if (this.webView != null && this.bridgeCall != null) {
                MzLog.d("MZWebview: onDestroy");
                // Cancels any queued pendingTask, so it cannot touch a view that is being
                // destroyed.
                Runnable task = this.pendingTask;
                if (task != null) {
                    this.uiHandler.removeCallbacks(task);
                    this.pendingTask = null;
                }

                // Detaches the view from its parent first, since Android expects a WebView to be
                // out of the view hierarchy before destroy().
                if (this.webView.getParent() != null) {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                }

                // LAYER_TYPE_NONE drops any hardware or software layer before destruction.
                this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
                // Until the delayed task runs, webView is still non-null, so resume, pause or
                // request calls in the next 300 ms still reach the detached view.
                this.webView.removeAllViews();
                // A second destroy() within the 300 ms queues a second task, which finds the view
                // already gone.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (this.webView != null) this.webView.destroy();
                    this.webView = null;
                }, 300L);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * resumeTimers is process-wide and restarts JavaScript timers for every WebView in the app,
     * not only this one.
     */
    public final void resume() {
        WebView view = this.webView;
        if (view != null) {
            view.onResume();
            this.webView.resumeTimers();
        }

    }

    /**
     * pauseTimers is process-wide and halts JavaScript timers, layout and parsing for every
     * WebView in the app.
     */
    public final void pause() {
        WebView view = this.webView;
        if (view != null) {
            view.onPause();
            this.webView.pauseTimers();
        }

    }

    /**
     * Handles a page event whose source is "mraid". "open" and "close" act only when
     * jsonDataString is non-empty valid JSON; malformed JSON is printed and skipped. "playVideo",
     * "storePicture" and other types take no action here. Every call, whatever the JSON, ends by
     * forwarding the raw event to the listener.
     */
    public final void handleMraidEvent(final Object view, final AdData data, final String type, final String jsonDataString) {
        MzLog.d("MZWebview : mAdMraid type : " + type + " status :  jsonDataString : " + jsonDataString);
        if (jsonDataString != null && !"".equals(jsonDataString)) {
            try {
                JSONObject json = new JSONObject(jsonDataString);
                StringBuilder urlBuilder;
                String url;
                // A missing or JSON-null "url" key becomes "", and UrlOpener is still called with
                // that empty string.
                if ("open".equals(type)) {
                    if (json.has("url") && !json.isNull("url")) {
                        urlBuilder = new StringBuilder();
                        url = json.getString("url");
                    } else {
                        urlBuilder = new StringBuilder();
                        url = "";
                    }

                    url = urlBuilder.append(url).toString();
                    if (this.adManView != null) {
                        this.adManView.destroyViewability();
                        // Viewability ends before the click is reported. This adclick notification
                        // and the raw "open" event below each start their own thread, so the order
                        // in which they reach eventHandler is not fixed.
                        this.notifyAdEvent(this.adManView, data, "adclick", "", "");
                    }

                    UrlOpener.open(this.context, url);
                } else if (!"close".equals(type)) {
                    if ("playVideo".equals(type)) {
                    } else {
                        "storePicture".equals(type);
                    }
                } else {
                    // "close" ends viewability and reports "close" to the listener, which also
                    // receives the raw "close" event below.
                    if (this.adManView != null) {
                        this.adManView.destroyViewability();
                        this.notifyAdEvent(this.adManView, data, "close", "", "");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (this.eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
        } else if (this.adListener == null) {
            MzLog.d("MZWebview : adListener미적용");
        } else {
            // This path passes the view argument to the listener, while the open and close notices
            // above pass this.adManView. A null data yields an empty id.
            new Thread(() -> eventHandler.post(() -> adListener.onAdEvent(view, data != null ? data.getId() : "", type, "", jsonDataString))).start();
        }
    }

    /**
     * Static router for page events; data must be non-null, because getApiMode() is called on it
     * before any branch. A type equal to lastType is only dev-logged and dropped entirely,
     * including MRAID events. Only the non-MRAID path updates lastType, so two identical MRAID
     * events in a row are both handled.
     */
    public static void dispatchEvent(final MzWebView self, final Object view, final AdData data, final String type, final String source, final String json) {
        MzLog.d("MZWebview : type " + type);
        if (self.lastType != "" && self.lastType.equals(type)) {
            MzLog.devLog("DU_" + type);
        } else {
            // Volume stays 0 unless the ad is a movie and the JSON has a non-null "volume" key,
            // which is read as a string and parsed. For example, {"volume":"0.5"} gives 0.5f.
            float volume = 0.0F;
            if (AdConfig.API_MOVIE.equals(data.getApiMode()) && json != null && !"".equals(json)) {
                try {
                    JSONObject volumeJson = new JSONObject(json);
                    if (volumeJson.has("volume") && !volumeJson.isNull("volume")) {
                        volume = Float.parseFloat(volumeJson.getString("volume"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if ("mraid".equals(source)) {
                self.handleMraidEvent(view, data, type, json);
            } else {
                // Movie ads never report MRAID use on impression; other ads report it only when
                // usedMraid is "1".
                if ("imp".equals(type)) {
                    if (self.adManView != null) {
                        boolean mraidUsed;
                        if (AdConfig.API_MOVIE.equals(data.getApiMode())) {
                            mraidUsed = false;
                        } else if ("1".equals(self.usedMraid)) {
                            mraidUsed = true;
                        } else {
                            mraidUsed = false;
                        }

                        self.adManView.checkViewability(self.viewabilityIndex, mraidUsed);
                    }
                } else if (!"start".equals(type)) {
                    if ("firstQ".equals(type)) {
                        if (self.omSdkSession != null) {
                            self.omSdkSession.start(volume, data.getDurationForScript());
                            self.omSdkSession.firstQuartile();
                        }
                    } else if ("midQ".equals(type)) {
                        if (self.omSdkSession != null) {
                            self.omSdkSession.midpoint();
                        }
                    } else if ("thirdQ".equals(type)) {
                        if (self.omSdkSession != null) {
                            self.omSdkSession.thirdQuartile();
                        }
                    } else if ("complete".equals(type)) {
                        if (self.omSdkSession != null) {
                            self.omSdkSession.complete();
                        }

                        if (self.adManView != null) {
                            self.adManView.destroyViewability();
                        }
                    } else if ("skip".equals(type)) {
                        if (self.omSdkSession != null) {
                            self.omSdkSession.skipped();
                        }

                        if (self.adManView != null) {
                            self.adManView.destroyViewability();
                        }
                    } else if ("adclick".equals(type)) {
                        if (self.omSdkSession != null) {
                            self.omSdkSession.click();
                        }
                    } else if ("close".equals(type)) {
                        if (self.adManView != null) {
                            self.adManView.destroyViewability();
                        }
                    } else if ("endcard_start".equals(type)) {
                        if (AdConfig.API_MOVIE.equals(data.getApiMode())) {
                            if (json != null && !"".equals(json)) {
                                try {
                                    JSONObject endcardJson = new JSONObject(json);
                                    if (endcardJson.has("used_mraid") && !endcardJson.isNull("used_mraid")) {
                                        self.usedMraid = endcardJson.getString("used_mraid");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if ("1".equals(self.usedMraid)) {
                                self.sendSupports();
                            }

                            if (self.adManView != null) {
                                self.adManView.destroyViewability();
                                boolean mraidUsed;
                                if ("1".equals(self.usedMraid)) {
                                    mraidUsed = true;
                                } else {
                                    mraidUsed = false;
                                }

                                self.adManView.checkMraidScroll(mraidUsed);
                            }
                        }
                    } else if ("endcard_close".equals(type)) {
                        if (self.adManView != null) {
                            self.adManView.destroyMraidScroll();
                        }
                    } else if ("ended".equals(type)) {
                        if (self.adManView != null) {
                            self.adManView.destroyMraidScroll();
                        }
                    } else if ("volume_change".equals(type)) {
                        if (self.omSdkSession != null) {
                            self.omSdkSession.volumeChange(volume);
                        }
                    } else if ("video_pause".equals(type)) {
                        if (self.omSdkSession != null) {
                            self.omSdkSession.pause();
                        }
                    } else {
                        if ("video_resume".equals(type) && self.omSdkSession != null) {
                            self.omSdkSession.resume();
                        }

                    }
                }

                // Every non-MRAID event reaches the listener, including unrecognized types, and
                // only then is it recorded as lastType for de-duplication.
                self.notifyAdEvent(view, data, type, source, json);
                self.lastType = type;
            }
        }
    }

    /**
     * Reports a failure to the listener on eventHandler's thread by way of a short-lived thread. A
     * null eventHandler or listener is only logged, and a null adData gives an empty id.
     */
    public final void notifyAdFailCode(Object adManView, AdData adData, String pos, String errorCode, String failType) {
        if (this.eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
        } else if (this.adListener == null) {
            MzLog.d("MZWebview : adListener미적용");
        } else {
            new Thread(() -> eventHandler.post(() -> {
                        String adIdString = "";
                        if (adData != null) {
                            adIdString = adData.getId();
                        }
                        adListener.onAdFailCode(adManView, adIdString, pos, errorCode, failType);
                    })
            ).start();
        }
    }

    /**
     * The argument order here is (errorCode, pos, failType), unlike notifyAdFailCode's (pos,
     * errorCode, failType); both pass their arguments to the listener in the order received.
     * Viewability tracking ends before anything is reported.
     */
    public final void notifyAdSuccessCode(Object adManView, AdData adData, String errorCode, String pos, String failType) {
        try {
            if (this.adManView != null) {
                this.adManView.destroyViewability();
            }

            if (this.webView != null) {
                this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
                if (this.eventHandler == null) {
                    MzLog.d("MZWebview : eventHandler is null");
                } else if (this.adListener == null) {
                    MzLog.d("MZWebview : adListener미적용");
                } else {
                    new Thread(() -> eventHandler.post(() -> {
                        String adIdString = "";
                        if (adData != null) {
                            adIdString = adData.getId();
                        }
                        adListener.onAdSuccessCode(adManView, adIdString, errorCode, pos, failType);
                    })).start();
                }
            } else {
                // With no WebView, success is turned into an "error" failure that carries
                // this.adManView instead of the adManView argument.
                MzLog.d("MZWebview is null");
                if (this.eventHandler != null && this.adListener != null) {
                    notifyAdFailCode(this.adManView, adData, "error", AdResponseCode.Status.ERROR, "webview is null");
                }
            }
        } catch (Exception e) {
            MzLog.d("MZWebview : mAdSuccessCode " + e.getMessage());
        }
    }

    /**
     * Forwards one event to the listener on eventHandler's thread; a null adData gives an empty
     * id.
     */
    public final void notifyAdEvent(Object adManView, AdData adData, String type, String jsonData, String dataString) {
        if (this.eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
        } else if (this.adListener == null) {
            MzLog.d("MZWebview : adListener미적용");
        } else {
            new Thread(() -> eventHandler.post(() -> {
                        if (adData != null) {
                            adListener.onAdEvent(adManView, adData.getId(), type, jsonData, dataString);
                        } else {
                            adListener.onAdEvent(adManView, "", type, jsonData, dataString);
                        }
                    })
            ).start();
        }
    }

    /**
     * Starts an ad load; handler must be non-null and becomes eventHandler before anything can
     * fail, so failure reports have a target. A throwable from buildRequestParams that is an
     * Exception is reported as an "error" failure with its stack trace. If webView is null after
     * the parameters are built, the method returns without any report.
     */
    public final void request(String[] firstPair, String[] secondPair, final AdData data, String adId, final String installId, final Handler handler) {
        String versionLog = "⛤⛥⛦⛧☆★✩✫✬ webview version : ";
        MzLog.d("MZWebview: request");

        try {
            this.eventHandler = handler;
            Runnable task = this.pendingTask;
            if (task != null) {
                this.uiHandler.removeCallbacks(task);
                this.pendingTask = null;
            }

            this.buildRequestParams(firstPair, secondPair, adId, installId);
            if (this.webView == null) {
                return;
            }

            // The page loads later on handler's thread; webView is checked again there because
            // destroy()'s delayed task may null it before this runs.
            handler.post(() -> {
                try {
                    if (webView == null) {
                        MzLog.e("MZWebview request : webview is null");
                        notifyAdFailCode(adManView, data, "error", AdResponseCode.Status.ERROR, "webview is null");
                    } else {
                        webView.loadUrl(contentsUrl);
                    }
                } catch (Exception exception) {
                    ErrorLogger.log(exception, new StringBuilder("MZWebview request : "));
                    notifyAdFailCode(adManView, data, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(exception));
                }
            });
            versionLog = new StringBuilder().append(versionLog).append(this.webView.getSettings().getUserAgentString()).toString();
            MzLog.d(versionLog);
            // Fully transparent, so the host layout shows through around the ad.
            this.webView.setBackgroundColor(Color.TRANSPARENT);
            // Returning true consumes the long press, so the WebView shows no default long-press
            // action such as text selection.
            this.webView.setOnLongClickListener((View v) -> {
                MzLog.d("On Long Press Web View");
                return true;
            });
        } catch (Exception exception) {
            ErrorLogger.log(exception, new StringBuilder("MZWebview request : "));
            this.notifyAdFailCode(this.adManView, data, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(exception));
        }

    }

    /**
     * Builds a transparent WebView sized to fill its parent and an AdWebClient whose dataCallback
     * is bound to this instance and the given ad data.
     */
    public MzWebView(Context context, AdData adData) {
        MzLog.d("MZWebview");
        this.context = context;
        this.adData = adData;
        // lastType starts empty, so the first event of any type passes dispatchEvent's duplicate
        // check.
        this.lastType = "";
        // MATCH_PARENT for both width and height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.webView = new WebView(context);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setLayoutParams(layoutParams);
        AdWebClient client = new AdWebClient(context);
        this.webClient = client;
        // The callback receives both this wrapper and adData, so it can act on the same ad this
        // view loads.
        client.dataCallback = new AdDataCallback(this, adData);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets any
        // throwable leave without a throws clause; the declared return type only lets callers
        // write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
