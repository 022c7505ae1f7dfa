/*
 * AdManView is a RelativeLayout that hosts one web view, gates an ad request on device and app
 * state, loads the ad, and reports each outcome to an AdListener. Callers first call setData,
 * which stores the AdData and listener, fits interstitial sizes and builds the AdLoader. Then
 * request runs its checks in order and reports the first failure. If all checks pass, it queues
 * web view creation on the main thread and starts an advertising-id lookup whose callback calls
 * requestAd to build parameters and load the ad. The viewability and scroll checkers share
 * visibleState so the web view hears each viewable change once, and destroy or detaching tears all
 * of this down.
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

import com.fenravan.sdk.core.AdLoader;
import com.fenravan.sdk.core.SdkHelper;
import com.fenravan.sdk.advertisingid.AdvertisingIdTask;
import com.fenravan.sdk.mraid.ClickRouter;
import com.fenravan.sdk.mraid.DeviceMetrics;
import com.fenravan.sdk.mraid.ErrorLogger;
import com.fenravan.sdk.mraid.MzConfig;
import com.fenravan.sdk.mraid.ScrollChecker;
import com.fenravan.sdk.mraid.ViewabilityChecker;
import com.fenravan.sdk.mraid.ViewabilityListener;
import com.fenravan.sdk.mraid.VisibilityCallback;
import com.fenravan.sdk.webview.MzWebView;
import com.fenravan.sdk.webview.WebViewSetupTask;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class AdManView extends RelativeLayout {

    /**
     * Replaced on each initWebView and set to null by destroy(…, true). requestAd reports "webview
     * is null" while it is unset.
     */
    public MzWebView mzWebview = null;
    public AdData adData;
    public Context context = null;
    public AdListener listener;
    public AdLoader adLoader = null;
    /**
     * Set by addBannerView and cleared only by destroy with remove set to true.
     */
    public boolean isAdded = false;
    /**
     * Bound to the main looper, so listener deliveries and web view creation run on the UI thread
     * whatever thread calls in.
     */
    public Handler eventHandler = null;
    public ViewabilityChecker viewabilityCheck;
    public ScrollChecker mraidScrollCheck;
    /**
     * Defaults to "1". It is passed to WebViewSetupTask and to the background check for the
     * banner, interstitial, ending and movie modes; any other mode uses "1" instead.
     */
    public String backgroundCheck = "1";
    /**
     * When true, every logView and devLog call in this class is skipped; listener delivery is
     * unaffected.
     */
    public boolean pageRequest = false;

    /**
     * -1 means nothing reported yet, 1 means viewable was last sent to the web view, 0 means
     * hidden was. request and destroy reset it to -1, so the next visible or hidden report always
     * goes through.
     */
    public int visibleState = -1;

    public AdManView(Context context) {
        this(context, null);
    }

    public AdManView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null context is kept as null rather than rejected; request later reports "Context is null"
     * and stops.
     */
    public AdManView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context != null) {
            this.context = context;
        } else {
            Log.e("MZ_", "admanview context is null");
        }
        backgroundCheck = "1";
        eventHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * webview 생성 및 AdListener 설정
     */
    public final void createWebView() {
        MzLog.d("createWebView");
        // The work is queued, not run inline. requestAd depends on initWebView having already set
        // mzWebview.
        eventHandler.post(this::initWebView);
    }

    /**
     * webview 생성 작업
     */
    public final void initWebView() {
        try {
            // A repeated request replaces the earlier webview, which is torn down and taken out
            // of this layout first.
            if (mzWebview != null) {
                mzWebview.destroy();
                removeView(mzWebview.webView);
            }
            // The web view is built from the adData present at this moment, so setData must come
            // first.
            mzWebview = new MzWebView(context, adData);

            // This snapshots the background setting, so a later isUsedBackgroundCheck does not
            // change a setup task already queued.
            final String backgroundStatus = backgroundCheck;

            // The wrapper logs a short code for each callback unless pageRequest is set, then
            // forwards to the listener field. Because it reads the field at call time, a listener
            // replaced by setData later still receives the events.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdErrorCode(Object object, String id, String type, String errorCode, String jsonDataString) {
                    if (!pageRequest) {
                        MzLog.logView("ERR_" + type + "_" + errorCode);
                    }
                    if (listener != null) {
                        listener.onAdErrorCode(object, id, type, errorCode, jsonDataString);
                    }
                }

                @Override
                public void onAdEvent(Object object, String id, String type, String status, String jsonDataString) {
                    if (!pageRequest) {
                        MzLog.logView("E_" + type);
                    }
                    if (listener != null) {
                        listener.onAdEvent(object, id, type, status, jsonDataString);
                    }
                }

                @Override
                public void onPermissionSetting(Object object, String id) {
                    if (!pageRequest) {
                        MzLog.logView("P ");
                    }
                    if (listener != null) {
                        listener.onPermissionSetting(object, id);
                    }
                }

                @Override
                public void onAdSuccessCode(Object object, String id, String type, String status, String jsonDataString) {
                    if (!pageRequest) {
                        // Defaults to "0", and a parse error leaves it at "0". For example,
                        // jsonDataString "{}" logs "S_<type>_<status> 0", while a non-null
                        // "ad_info" string is logged in its place.
                        String content = "0";
                        try {
                            JSONObject jsonObject = new JSONObject(jsonDataString);
                            if (jsonObject.has("ad_info") && !jsonObject.isNull("ad_info")) {
                                content = jsonObject.getString("ad_info");
                            }
                        } catch (Exception e) {
                        }
                        MzLog.logView("S_" + type + "_" + status + " " + content);
                    }
                    if (listener != null) {
                        listener.onAdSuccessCode(object, id, type, status, jsonDataString);
                    }
                }

                @Override
                public void onAdFailCode(Object object, String id, String type, String status, String jsonDataString) {
                    if (!pageRequest) {
                        MzLog.logView("F_" + type + "_" + status);
                    }
                    if (listener != null) {
                        listener.onAdFailCode(object, id, type, status, jsonDataString);
                    }
                }
            };
            MzLog.d("MZWebview: setting");
            // The web view and its omsdkManager both point back to this view and the same wrapper,
            // so both report through one path.
            mzWebview.adListener = adListener;
            mzWebview.adManView = this;
            mzWebview.omsdkManager.adManView = this;
            mzWebview.omsdkManager.adListener = adListener;
            // Setup runs on the web view's own handler, after this method returns.
            mzWebview.mainHandler.post(new WebViewSetupTask(mzWebview, this, backgroundStatus));
            MzLog.d("MZWebview: getWebviewArea");
            // The web view is added to the layout at once, before the queued setup task has run.
            addView(mzWebview.webView);
        } catch (Exception e) {
            // Any failure while building or wiring the web view is reported as ERROR with the
            // stack trace as its payload.
            dispatchFailCode(AdManView.this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
            ErrorLogger.logError(e, new StringBuilder("createWebView : "));
        }
    }

    /**
     * 광고 요청
     * @param sdkHelper
     * @param id
     * @param isLimit
     */
    public final void requestAd(SdkHelper sdkHelper, String id, boolean isLimit) {
        // When ad tracking is limited, the id is replaced by an empty string. MzConfig is static,
        // so this value is shared with every other view in the process.
        MzConfig.adid = isLimit ? "" : id;

        String sid;
        try {
            // Both sid and did come from the same "AdManData" preferences. A missing key or any
            // exception yields "".
            SharedPreferences preferences = context.getSharedPreferences("AdManData", Context.MODE_PRIVATE);
            if (preferences == null) {
                sid = "";
            } else {
                MzLog.d("getInitInfo : sid");
                sid = preferences.getString("sid", "");
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("AdSharedManager.getInitInfo : "));
            sid = "";
        }
        MzConfig.sid = sid;

        String fileAdid;
        try {
            SharedPreferences preferences = context.getSharedPreferences("AdManData", Context.MODE_PRIVATE);
            if (preferences == null) {
                fileAdid = "";
            } else {
                MzLog.d("getInitInfo : did");
                fileAdid = preferences.getString("did", "");
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("AdSharedManager.getInitInfo : "));
            fileAdid = "";
        }

        // the stored device id differs from the current one
        boolean isChanged = !MzConfig.adid.equals(fileAdid);

        // For example, a current id "abc" with a stored did "abc" gives isChanged false, and a
        // stored did "xyz" gives true. Only the ad_plus body uses the flag.
        MzLog.d("MzConfig.isLimit " + isLimit);
        MzLog.d("MzConfig.device.adid " + MzConfig.adid);
        MzLog.d("MzConfig.device.file.adid " + fileAdid);
        MzLog.d("MzConfig.device.file.sid " + MzConfig.sid);

        // SdkHelper is initialised before the web view check, so this step happens even when the
        // request then fails.
        SdkHelper.init(context, MzConfig.adid, MzConfig.sid);

        if (mzWebview == null) {
            dispatchFailCode(AdManView.this, adData, "error", AdResponseCode.Status.ERROR, "webview is null");
            MzLog.e("adSharedManager.checkAdCall : webview is null");
            return;
        }

        String installationId;
        // Locking on the class lets only one view create or read the file at a time. The result is
        // cached in the static SdkHelper.installationId, so the file is read at most once per
        // process.
        synchronized (SdkHelper.class) {
            MzLog.d("context.getFilesDir()     " + context.getFilesDir());
            String sFileName = "INSTALLATION";

            if ((installationId = SdkHelper.installationId) == null) {
                File installation = new File(context.getFilesDir(), sFileName);
                try {
                    // On first use a random UUID is written to the file. Later calls reuse it, so
                    // the id stays the same across launches until the app's files are removed.
                    if (!installation.exists()) {
                        FileOutputStream out = new FileOutputStream(installation);
                        out.write(UUID.randomUUID().toString().getBytes());
                        out.close();
                    }
                    RandomAccessFile file = new RandomAccessFile(installation, "r");
                    // The buffer is sized to the whole file and filled with readFully, so the
                    // stored UUID text is read back exactly.
                    byte[] bytes = new byte[(int) file.length()];
                    file.readFully(bytes);
                    file.close();
                    installationId = new String(bytes);
                    SdkHelper.installationId = installationId;
                } catch (Exception e) {
                    // The wrapped exception is not caught in this method, because the try below
                    // starts after this block; it reaches whoever invoked requestAd.
                    throw new RuntimeException(e);
                }
            }
        }

        try {
            // There are two parameter shapes. "ad_plus" sends "param" with the base parameters and
            // "body" from buildBody, which carries isChanged. Any other server type sends "mparam"
            // with the base parameters and "sspparam" with the "ssp" variant. A null adData,
            // server type or adLoader ends in the catch below as an ERROR.
            if (adData.getServerType().equals("ad_plus")) {
                String mparam = adLoader.buildParam(MzConfig.adid, MzConfig.sid, installationId, "base");
                String[] param = {"param", mparam};
                String bodyParam = adLoader.buildBody(MzConfig.adid, MzConfig.sid, installationId, isChanged);
                String[] body = {"body", bodyParam};
                mzWebview.request(param, body, adData, MzConfig.adid, installationId, this.eventHandler);
            } else {
                String mparam = adLoader.buildParam(MzConfig.adid, MzConfig.sid, installationId, "base");
                String[] param = {"mparam", mparam};
                String sspparam = adLoader.buildParam(MzConfig.adid, MzConfig.sid, installationId, "ssp");
                String[] body = {"sspparam", sspparam};
                mzWebview.request(param, body, adData, MzConfig.adid, installationId, this.eventHandler);
            }
        } catch (Exception e) {
            dispatchFailCode(AdManView.this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
            ErrorLogger.logError(e, new StringBuilder("AdManview requestAD: "));
        }
    }

    /**
     * AdData 설정
     * @param data
     * @param listener
     */
    public void setData(AdData data, AdListener listener) {
        try {
            // The data and listener are stored before the context check, so fail codes can still
            // reach the listener when the context is null.
            adData = data;
            this.listener = listener;
            if (context != null) {
                // Sizes are recomputed only when the ad is not in a layout ("0") and the mode is
                // interstitial; every other case keeps the sizes already in the AdData.
                if ("0".equals(data.getIsInLayout())) {
                    float width = DeviceMetrics.getDeviceWidth(context);
                    float height = DeviceMetrics.getDeviceHeight(context);
                    MzLog.d(data.toString());
                    MzLog.d("device width : " + width);
                    MzLog.d("device height : " + height);
                    if (data.getApiMode().equals(AdConfig.API_INTER)) {
                        MzLog.d("전면광고는 내부적으로 다시 계산한다. ");
                        int finalWidth = (int) width;
                        int finalHeight = (int) height;
                        // A popup keeps a 2:3 width-to-height ratio. The width comes from
                        // maxMultiple(160, width) and the height is 1.5 times it. If that is
                        // taller than the screen, the height is taken from maxMultiple(240,
                        // height) and the width becomes height / 1.5.
                        if ("1".equals(data.isPopup())) {
                            finalWidth = ClickRouter.maxMultiple(160, width);
                            finalHeight = (int) (finalWidth * 1.5);
                            if (finalHeight > height) {
                                finalHeight = ClickRouter.maxMultiple(240, height);
                                finalWidth = (int) (finalHeight / 1.5);
                            }
                        } else {
                            // A full-screen ad keeps the whole height and narrows the width when
                            // the screen is wider than 2:3. For example, at 1200x1600, 1600/1200 ≈
                            // 1.33 < 1.5, so the width becomes (int)(1600/1.5) = 1066.
                            if (height / width < 1.5) {
                                width = (int) (height / 1.5);
                            }

                            finalWidth = (int) width;
                            finalHeight = (int) height;
                        }

                        MzLog.d("inter width : " + finalWidth);
                        MzLog.d("inter height : " + finalHeight);
                        data.setAdAreaWidth(finalWidth);
                        data.setAdAreaHeight(finalHeight);
                    }
                }

                MzLog.d(data.toString());
                // A new loader is made on each setData that has a context. It is built after the
                // resize, so it sees the adjusted area.
                adLoader = new AdLoader(context, data);
            } else {
                Log.e("MZ_", "Context is null");
            }
        } catch (Exception e) {
            // Failures here are only logged, and adLoader may stay unset. A request then fails
            // with 499 when it builds its parameters.
            ErrorLogger.logError(e, new StringBuilder("adSharedManager.checkAdCall : "));
        }

    }

    /**
     * The value takes effect at the next request and the next web view creation.
     */
    public void isUsedBackgroundCheck(String data) {
        backgroundCheck = data;
    }

    public void requestPage(boolean data) {
        pageRequest = data;
    }

    /**
     * 조건에 맞을 경우 광고 요청 및 확인
     * @param handler
     */
    public void request(Handler handler) {
        MzLog.e("AdManView request");
        String backgroundStatus = "";
        // Clearing visibleState makes the first viewable or hidden report of this request always
        // reach the web view.
        visibleState = -1;
        try {
            if (context == null) {
                dispatchFailCode(this, adData, "error", AdResponseCode.Status.ERROR, "Context is null");
                return;
            }

            if (adData == null) {
                dispatchFailCode(this, null, "error", AdResponseCode.Status.ERROR, "adData is null");
                return;
            }

            if (AdConfig.API_BANNER.equals(adData.getApiMode())) {
                backgroundStatus = this.backgroundCheck;
            } else if (AdConfig.API_INTER.equals(adData.getApiMode())) {
                backgroundStatus = this.backgroundCheck;
            } else if (AdConfig.API_ENDING.equals(adData.getApiMode())) {
                backgroundStatus = this.backgroundCheck;
            } else if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {
                backgroundStatus = this.backgroundCheck;
            } else {
                backgroundStatus = "1";
            }
            // The "R" record is logged for every non-interstitial mode, but for an interstitial
            // only when it sits in a layout ("1").
            if (!AdConfig.API_INTER.equals(adData.getApiMode())) {
                AdConfig.showVersion(context, "R " + MzLog.buildLogInfo(), adData, backgroundStatus, "-1");
            } else if (AdConfig.API_INTER.equals(adData.getApiMode()) && "1".equals(adData.getIsInLayout())) {
                AdConfig.showVersion(context, "R " + MzLog.buildLogInfo(), adData, backgroundStatus, "-1");
            }

            // The checks run in a fixed order: screen, then background, then passCheck, then
            // network. Only the first one that fails is reported; for example, a device that is
            // both screen-off and offline gets DEVICE_SCREEN_OFF.
            boolean isScreenInteractive = ClickRouter.isScreenInteractive(context);
            if (!isScreenInteractive) {
                MzLog.d("AdManView 화면 꺼짐상태");
                dispatchFailCode(this, adData, "device_screen_off", AdResponseCode.Status.DEVICE_SCREEN_OFF, "");
                return;
            }
            boolean isAppInBackground = ClickRouter.isAppInBackground(context, backgroundStatus);
            MzLog.e("admanview 화면 켜짐상태");
            if (isAppInBackground) {
                MzLog.d("AdManView app background");
                dispatchFailCode(this, adData, "app_lifecycle_back", AdResponseCode.Status.APP_LIFECYCLE_BACK, "");
                return;
            } else {
                MzLog.e("AdManView app foreground");
            }

            if (!adData.passCheck()) {
                dispatchFailCode(this, adData, "device_setting_error", AdResponseCode.Status.DEVICE_SETTING_ERROR, "");
                return;
            }

            MzLog.d("isonline : " + ClickRouter.isOnline(context));

            if (!ClickRouter.isOnline(context)) {
                dispatchFailCode(this, adData, "devicenetworkerror", AdResponseCode.Status.DEVICE_NETWORK_ERROR, "");
                return;
            }
        } catch (Exception e) {
            // Any exception thrown by a check is reported as ERROR and stops the request before a
            // web view is made.
            dispatchFailCode(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
            ErrorLogger.logError(e, new StringBuilder("adSharedManager.checkAdCall : "));
            return;
        }

        try {
            final SdkHelper sdkHelper = new SdkHelper();

            // The web view is queued before the id lookup starts. requestAd runs only from the
            // lookup's callback, with the id and the limit flag it supplies.
            createWebView();

            AdvertisingIdTask adRequester = new AdvertisingIdTask(context, (id, isLimit) -> {
                requestAd(sdkHelper, id, isLimit);
            });
            adRequester.start();
        } catch (Exception e) {
            // If reporting the failure itself throws, the report is tried once more with the
            // second exception.
            try {
                dispatchFailCode(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
                MzLog.e("adSharedManager.checkAdCall : " + Log.getStackTraceString(e));
            } catch (Exception e1) {
                dispatchFailCode(this, adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e1));
                ErrorLogger.logError(e1, new StringBuilder("adSharedManager.checkAdCall : "));
            }
        }
    }

    /**
     * 배너에 추가
     * @param container
     */
    public void addBannerView(ViewGroup container) {
        // isAdded makes repeat calls no-op until destroy(…, true) clears it. The view is first
        // detached from any old parent, since Android lets a view have only one parent.
        if (!isAdded) {
            // If the old parent is attached to a window, removing the view from it triggers
            // onDetachedFromWindow, which destroys the web view and sends the destroy event.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(AdManView.this);
            }
            if (!pageRequest) {
                MzLog.logView("ADD " + container.toString());
            }
            container.addView(AdManView.this);
            isAdded = true;
        }
    }

    /**
     * webview 소멸을 위한 lifecycle 메서드
     */
    public void onDestroy() {
        // The "D" record is logged with the current background setting before teardown starts.
        AdConfig.showVersion(context, "D " + MzLog.buildLogInfo(), adData, backgroundCheck, "-1");
        destroy("ONDESTROY", true);
    }

    /**
     * The checkers are always stopped and visibleState reset. Only when remove is true is the web
     * view destroyed, the children cleared and isAdded reset, so addBannerView can attach the view
     * again.
     */
    public void destroy(String from, boolean remove) {
        MzLog.d("admanview destroy -> " + from);
        visibleState = -1;
        destroyViewability();
        destroyMraidScroll();
        if (remove) {
            if (mzWebview != null) {
                mzWebview.destroy();
            }
            mzWebview = null;
            removeAllViews();
            isAdded = false;
        }
    }

    /**
     * 오디오 변화 요청
     * @param volume
     */
    public void omChangeVolume(float volume) {
        // Volume changes are forwarded only for a movie ad whose measurement session exists; every
        // other case is ignored.
        if (mzWebview != null
                && mzWebview.omsdkSession != null
                && mzWebview.adData != null
                && AdConfig.API_MOVIE.equals(mzWebview.adData.getApiMode())) {
            mzWebview.omsdkSession.onVolumeChange(volume);
        }
    }

    /**
     * 스크린 주시 전환 요청
     * @param hasWindowFocus
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        MzLog.e("onWindowFocusChanged hasWindowFocus : " + hasWindowFocus);
        if (!pageRequest) {
            MzLog.devLog("OVERRIDE_ONWINDOWFOCUSCHANGED_" + hasWindowFocus);
        }

        // Each checker's status is reset and its enabled flag follows the focus before it
        // re-checks at once, so losing focus is evaluated immediately rather than on the next
        // tick.
        if (viewabilityCheck != null) {
            viewabilityCheck.status = "none";
            viewabilityCheck.enabled = hasWindowFocus;
            viewabilityCheck.check();
        }

        if (mraidScrollCheck != null) {
            mraidScrollCheck.status = "statusnone";
            mraidScrollCheck.enabled = hasWindowFocus;
            mraidScrollCheck.check();
        }
    }

    /**
     * resume 요청
     */
    public void onResume() {
        // Resuming re-runs both checks before the web view resumes; each step is skipped when its
        // object is absent.
        if (viewabilityCheck != null) {
            viewabilityCheck.check();
        }

        if (mraidScrollCheck != null) {
            mraidScrollCheck.check();
        }

        if (mzWebview != null) {
            mzWebview.resume();
        }
    }

    /**
     * detached 작업
     */
    @Override
    public void onDetachedFromWindow() {
        if (!pageRequest) {
            MzLog.devLog("DETACHED");
        }

        MzLog.d("banner : ondetachedfromwindow");
        // The full teardown runs before the destroy event is sent, and super.onDetachedFromWindow
        // is called last.
        destroy("ondetachedfromwindow()", true);
        dispatchDestroyEvent(this, adData);
        super.onDetachedFromWindow();
    }

    /**
     * pause 활동 요청
     */
    public void onPause() {
        if (!pageRequest) {
            MzLog.devLog("AD_P");
        }
        MzLog.d("admanview onPause");
        // Only the web view is paused; the checkers keep running.
        if (mzWebview != null) {
            mzWebview.pause();
        }
    }

    public void checkViewability(int duration, boolean isMraid) {
        // Any earlier checker is dropped first. A duration of 0 or less creates no viewability
        // checker, but scroll checking below is still set up.
        destroyViewability();
        MzLog.d("AdManView : va viewability_time : " + duration);
        if (duration > 0) {
            viewabilityCheck = new ViewabilityChecker(context);
            viewabilityCheck.duration = duration;
            viewabilityCheck.listener = new ViewabilityListener() {
                @Override
                public void impression() {
                    MzLog.d("AdManView : va impression");
                    // The checker is destroyed before the bridge call, so the impression is sent
                    // to the page only once per checker.
                    destroyViewability();
                    if (mzWebview != null
                            && mzWebview.webView != null
                            && mzWebview.bridge != null
                            && mzWebview.mainHandler != null) {
                        mzWebview.bridge.javascriptCall(mzWebview.mainHandler, mzWebview.webView, "bridgeViewabilityCall");
                        MzLog.devLog("V " + mzWebview.adManView.toString());
                    }
                }

                @Override
                public void visible(int duration) {
                    MzLog.d("AdManView : va visible");
                    if (mzWebview != null) {
                        // The visible and hidden reports only reach the web view for MRAID ads.
                        // Because visibleState is shared with the scroll callbacks, two "visible"
                        // reports in a row, from either source, send viewable true only once.
                        if (isMraid && visibleState != 1) {
                            visibleState = 1;
                            mzWebview.bridgeSetViewable(true);
                        }
                    } else {
                        MzLog.e("viewability : visible mzWebview is null");
                    }
                }

                @Override
                public void hide() {
                    MzLog.d("AdManView : va hide");
                    if (mzWebview != null) {
                        if (isMraid && visibleState != 0) {
                            visibleState = 0;
                            mzWebview.bridgeSetViewable(false);
                        }
                    } else {
                        MzLog.e("viewability : hide mzWebview is null");
                    }
                }
            };
            reqeustViewability();
        }

        checkMraidScroll(isMraid);
    }

    /**
     * MraidScroll 요청 활동
     * @param isMraid
     */
    public void checkMraidScroll(boolean isMraid) {
        // Any earlier scroll checker is stopped first; when isMraid is false, none is left
        // running.
        destroyMraidScroll();
        if (isMraid) {

            mraidScrollCheck = new ScrollChecker(context);
            mraidScrollCheck.callback = new VisibilityCallback() {

                @Override
                public void visible(int v) {
                    MzLog.d("AdManView : mraidScrollcheck visible");
                    if (mzWebview != null) {
                        if (visibleState != 1) {
                            visibleState = 1;
                            mzWebview.bridgeSetViewable(true);
                        }
                    } else {
                        MzLog.e("MraidScrollListener : visible mzWebview is null");
                    }
                }

                @Override
                public void percent(int percent) {
                    if (mzWebview != null) {
                        if (mzWebview.adData == null) {
                            MzLog.e("bridgeExposureEvent : adData is null");
                            return;
                        }
                        // Exposure percentages go to the page only for the interstitial, banner
                        // and ending modes. For example, 50 is passed as the string "50" to
                        // bridgeExposureEvent.
                        if (!AdConfig.API_INTER.equals(mzWebview.adData.getApiMode())
                                && !AdConfig.API_BANNER.equals(mzWebview.adData.getApiMode())
                                && !AdConfig.API_ENDING.equals(mzWebview.adData.getApiMode())) {
                            MzLog.e("bridgeExposureEvent : AdConfig.API is " + mzWebview.adData.getApiMode());
                            return;
                        }
                        if (mzWebview.webView != null
                                && mzWebview.bridge != null
                                && mzWebview.mainHandler != null) {
                            mzWebview.bridge.javascriptCall(mzWebview.mainHandler, mzWebview.webView,
                                    "bridgeExposureEvent", new String[]{Integer.toString(percent)});
                            return;
                        }
                        MzLog.e("bridgeExposureEvent : webviewArea is " + mzWebview.webView);
                        MzLog.e("bridgeExposureEvent : bridgeCall is " + mzWebview.bridge);
                    } else {
                        MzLog.e("MraidScrollListener : percent mzWebview is null");
                    }
                }

                @Override
                public void hide() {
                    MzLog.d("AdManView : mraidScrollcheck hide");
                    if (mzWebview != null) {
                        if (visibleState != 0) {
                            visibleState = 0;
                            mzWebview.bridgeSetViewable(false);
                        }
                    } else {
                        MzLog.e("MraidScrollListener : hide mzWebview is null");
                    }
                }
            };

            mraidScrollCheck.start(this);
        } else {
            MzLog.e("MraidScrollListener : isMraid is " + isMraid);
        }
    }

    /**
     * viewability 요청 활동
     */
    public void reqeustViewability() {
        MzLog.d("AdManView : reqeustViewability");
        // This starts the viewability checker. A scroll checker without adView is stopped here but
        // stays assigned until destroyMraidScroll.
        if (viewabilityCheck != null) {
            MzLog.d("AdManView : Viewability reqeustViewability");
            viewabilityCheck.start(this);
        }

        if (mraidScrollCheck != null) {
            if (mraidScrollCheck.adView != null) {
                mraidScrollCheck.check();
            } else {
                MzLog.e("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
                mraidScrollCheck.stop();
            }
        }
    }

    /**
     * viewability 중지 활동
     */
    public void destroyViewability() {
        MzLog.e("destroyViewability");
        // Cancel, release, then clear the field. Because of the null check, calling this again is
        // harmless.
        if (viewabilityCheck != null) {
            MzLog.d("va destroy");
            viewabilityCheck.cancel();
            viewabilityCheck.release();
            viewabilityCheck = null;
        }
    }

    /**
     * mraid scroll 중지 활동
     */
    public void destroyMraidScroll() {
        MzLog.e("destroyMraidScroll");
        // The checker is stopped and the field cleared, so a later checkMraidScroll starts fresh.
        if (mraidScrollCheck != null) {
            MzLog.d("MraidScrollcheck destroy");
            mraidScrollCheck.stop();
            mraidScrollCheck = null;
        }
    }


    public AdData getAdData() {
        return adData;
    }

    /**
     * The failure is logged even when it cannot be delivered. Delivery goes through a short-lived
     * thread that posts to eventHandler, so the listener always runs later on the main thread,
     * never inline. A null adData sends a fixed id in place of adData.getId().
     */
    public final void dispatchFailCode(AdManView object, AdData adData, String type, String status, String jsonDataString) {
        if (!pageRequest) {
            MzLog.logView("F_" + type + " " + status);
        }
        if (eventHandler == null) {
            MzLog.logView("ADMANVIEW_EVENTHANDLER_NULL");
        } else if (listener == null) {
            MzLog.logView("ADMANVIEW_ADLISTENER_NULL");
        } else {

            new Thread(() -> eventHandler.post(() -> {
                // The listener is checked again when the task runs, since it may have changed
                // after the post.
                if (listener != null) {
                    if (adData != null) {
                        listener.onAdFailCode(object, adData.getId(), type, status, jsonDataString);
                    } else {
                        listener.onAdFailCode(object, "mezzobanner", type, status, jsonDataString);
                    }
                }
            })).start();
        }
    }

    /**
     * This follows the same logging and delivery path as dispatchFailCode, but calls onAdEvent
     * with type and status "destroy" and an empty payload.
     */
    public final void dispatchDestroyEvent(AdManView object, AdData adData) {
        String type = "destroy";
        String status = "destroy";
        String jsonDataString = "";

        MzLog.d("onAdEvent type " + type + " status " + status + " jsonDataString " + jsonDataString);

        if (!pageRequest) {
            MzLog.logView("E_" + type);
        }

        if (eventHandler == null) {
            MzLog.logView("ADMANVIEW_EVENTHANDLER_NULL");
        } else if (listener == null) {
            MzLog.logView("ADMANVIEW_ADLISTENER_NULL");
        } else {

            new Thread(() -> eventHandler.post(() -> {
                if (listener != null) {
                    if (adData != null) {
                        listener.onAdEvent(object, adData.getId(), type, status, jsonDataString);
                    } else {
                        listener.onAdEvent(object, "mezzobanner", type, status, jsonDataString);
                    }
                }
            })).start();
        }
    }
}
