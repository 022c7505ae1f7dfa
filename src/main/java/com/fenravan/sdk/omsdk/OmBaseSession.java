/*
 * Drives an Open Measurement ad session for one ad view and reports its progress as integer states
 * sent to an OmHandler. activateOmsdk must come first: it creates the handler, activates the OMID
 * library, and starts an HttpRequestTask download of the measurement script. That download reports
 * back through an OmResultHandler, where 0 means a non-empty script was received and 1 means
 * failure. initOmSession then builds the AdSession via the subclass's createAdSession, derives
 * AdEvents, and registers the WebView. The record and report methods forward to those objects only
 * when they exist. finishSession posts 4 on finish or 5 if finishing throws.
 */
package com.fenravan.sdk.omsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.iab.omid.library.cjnet.Omid;
import com.iab.omid.library.cjnet.adsession.AdEvents;
import com.iab.omid.library.cjnet.adsession.AdSession;
import com.iab.omid.library.cjnet.adsession.ErrorType;
import com.iab.omid.library.cjnet.adsession.media.MediaEvents;
import com.iab.omid.library.cjnet.adsession.media.PlayerState;
import com.iab.omid.library.cjnet.adsession.media.Position;
import com.fenravan.sdk.listener.EventListener;
import com.fenravan.sdk.listener.SessionStateHolder;
import com.fenravan.sdk.network.HttpRequestTask;
import com.fenravan.sdk.request.OmsdkScriptRequest;
import com.velviria.common.MzLog;

import java.util.ArrayList;

public abstract class OmBaseSession {
    public Context context = null;

    public String logTag = "MZ_OMCommon";
    public boolean sessionActive = false;

    public AdSession adSession = null;
    public AdEvents adEvents = null;
    public MediaEvents mediaEvents = null;
    /**
     * Replaced with a new empty list on each activateOmsdk call, dropping earlier entries.
     */
    public ArrayList pendingEvents = new ArrayList();
    public OmHandler handler = null;

    public SessionStateHolder stateHolder;
    public EventListener eventListener;

    /**
     * Before activateOmsdk, handler is null, so states posted earlier are silently dropped. The
     * state becomes the Message's what code.
     */
    public final void postState(int state) {
        if (handler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = state;
        handler.sendMessage(msg);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread.
     */
    public final void loadOmsdk(Context context) {
        MzLog.d(logTag + "  requestOMSDK");

        Message msg = new Message();
        OmsdkScriptRequest omsdkScriptRequest = new OmsdkScriptRequest(context, msg);
        // Links the request back to this session, so HttpRequestTask's offline path and
        // OmResultHandler can post states here.
        omsdkScriptRequest.callback = new OmResultHandler(this);

        // OMSDK 다운로드 요청
        new HttpRequestTask(context, new Handler())
                .execute(omsdkScriptRequest);
    }

    public final void activateOmsdk() {
        // Created before activation so the failure state in the catch below, and later download
        // results, have a handler to reach.
        handler = new OmHandler(this);

        MzLog.d(logTag + " request");
        String version = Omid.getVersion();
        boolean isActive = Omid.isActive();
        MzLog.d(logTag + " Version : " + version);
        MzLog.d(logTag + " isActive : " + isActive);

        pendingEvents = new ArrayList();

        try {
            Omid.activate(context);
            loadOmsdk(context);  //omsdk 다운로드 요청
        } catch (IllegalArgumentException e) {
            postState(1);
            if (MzLog.ISLOG) e.printStackTrace();
        }
    }

    public final void reportError(ErrorType errorType, String message) {
        if (adSession != null) {
            adSession.error(errorType, message);
        }
        MzLog.d(logTag + "  sessionError : " + message);
    }

    /**
     * sessionActive is cleared first, so repeated calls do nothing. With no adSession, it still
     * posts 4. When finish() throws, it posts 5 and adSession is left set.
     */
    public final void finishSession() {
        MzLog.d(logTag + "  sessionFinish");
        if (sessionActive) {
            sessionActive = false;
            if (adSession == null) {
                adSession = null;
                postState(4);
                MzLog.d(logTag + "  sessionFinish fail");
                return;
            }

            try {
                adSession.finish();
                adSession = null;
                postState(4);
                MzLog.d(logTag + "  sessionFinish success");
            } catch (Exception e) {
                if (MzLog.ISLOG) e.printStackTrace();
                postState(5);
                MzLog.d(logTag + "  sessionFinish fail");
            }
        }
    }

    /**
     * Empty hooks for subclasses to override; the base class reacts to none of these events.
     */
    public void onAdClick() {}
    public void onPaused() {}
    public void onResume() {}
    public void onStart() {}
    public void onDestroy() {}
    public void onRender() {}
    public void onComplete() {}
    public void onSkipped() {}
    public void onVolumeChanged(float volume) {}
    public void onMediaPlayback(boolean b, float time, Position position, boolean isFullScreen) {}
    public void onMediaProgress(float time, float total) {}

    /**
     * Fires the impression only once initOmSession has produced AdEvents. Exceptions from the
     * library are logged and swallowed.
     */
    public void recordImpression(PlayerState playerState) {
        // 광고 노출 시작

        MzLog.d(logTag + "  impression");
        if (adEvents == null) {
            MzLog.d("OMimpression fail ");
            return;
        }

        try {
            adEvents.impressionOccurred();
            MzLog.d("OMimpression success");
        } catch (Exception e) {
            if (MzLog.ISLOG) e.printStackTrace();
            MzLog.d("OMimpression fail ");
        }
    }

    public void recordLoaded() {
        MzLog.d(logTag + "  loaded");
        if (adEvents != null) {
            try {
                MzLog.d(logTag + "  loaded");
                adEvents.loaded();
                MzLog.d(logTag + "  loaded success");
            } catch (Exception e) {
                if (MzLog.ISLOG) e.printStackTrace();
                MzLog.d(logTag + "  loaded fail");
            }
        } else {
            MzLog.d(logTag + "  loaded fail");
        }
    }

    public abstract AdSession createAdSession(WebView view);

    public void initOmSession(WebView webView){
        MzLog.d(logTag + "  createMoatObject");

        // createAdSession may return null, in which case registerAdView below does nothing.
        adSession = createAdSession(webView);

        adEvents = AdEvents.createAdEvents(adSession);
        if (adEvents == null) {
            MzLog.d(logTag + "  createOmObject adEvents fail");
        } else {
            MzLog.d(logTag + "  createOmObject adEvents success");
        }

        if (adSession == null) {
            MzLog.d(logTag + "  createOmObject adSession fail");
        } else {
            MzLog.d(logTag + "  createOmObject adSession success");
        }

        registerAdView(webView);
    }

    public final void registerAdView(WebView view) {
        MzLog.d(logTag + "  registerAdView");
        if (adSession == null) {
            MzLog.d(logTag + "  registerAdView fail");
            return;
        }
        try {
            adSession.registerAdView(view);
            MzLog.d(logTag + "  registerAdView success");
        } catch (Exception e) {
            if (MzLog.ISLOG) e.printStackTrace();
            MzLog.d(logTag + "  registerAdView fail");
        }
    }

    /**
     * Does not activate OMID; activateOmsdk must be called separately before any state can be
     * posted.
     */
    public OmBaseSession(Context context) {
        MzLog.d("OMCommon init");
        this.context = context;

        String version = Omid.getVersion();
        sessionActive = false;
        MzLog.d(logTag + " appVersion : " + version);
    }
}
