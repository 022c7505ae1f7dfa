/*
 * Shared lifecycle for an OMID measurement session. startSession activates the SDK and sends a
 * network request whose result comes back as a message code. createOmObjects then builds the ad
 * session through the subclass, creates its ad events and registers the WebView, and notifyLoaded,
 * onImpression and finishSession report to that session. Results and finish outcomes travel as
 * codes 0, 1, 4 and 5 through postMessage to OmMessageHandler. Each OMID call after setup is
 * guarded by a null check or a catch, so failures end in a log line rather than an exception.
 */
package com.fenravan.sdk.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.iab.omid.library.cjnet1.Omid;
import com.iab.omid.library.cjnet1.adsession.AdEvents;
import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.iab.omid.library.cjnet1.adsession.media.PlayerState;
import com.iab.omid.library.cjnet1.adsession.media.Position;
import com.fenravan.sdk.network.HttpRequestTask;
import com.fenravan.sdk.request.NetworkRequest;
import com.fenravan.sdk.webview.OmSessionHandler;
import com.velviria.common.MzLog;

import java.util.ArrayList;

public abstract class OmSessionBase {

    public String tag = "MZ_OMCommon";
    /**
     * Gates finishSession, which acts only while this is true and clears it first, so a repeated
     * finish does nothing.
     */
    public boolean sessionActive = false;
    public AdEvents adEvents = null;

    public ArrayList verificationScripts = new ArrayList<>();
    public OmPlaceholder eventSink;
    public OmSessionHandler sessionHandler;

    /**
     * Stays null until startSession, so postMessage drops any code sent before then.
     */
    public OmMessageHandler messageHandler = null;
    public Context context = null;
    public AdSession adSession = null;

    public OmSessionBase(Context context) {
        MzLog.d("OMCommon init");
        this.context = context;
        sessionActive = false;
        String version = Omid.getVersion();
    	MzLog.d(tag + " appVersion : " + version);
    }

    /**
     * Only enqueues the code; OmMessageHandler.handleMessage runs it later on the handler's looper
     * thread.
     */
    public final void postMessage(int what) {
        if (this.messageHandler != null) {
            Message msg = new Message();
            msg.what = what;
            this.messageHandler.sendMessage(msg);
        }
    }

    public final void requestOmSdk(Context context) {
        MzLog.d(tag + "  requestOMSDK");
        Message msg = new Message();
        NetworkRequest sessionRequest = new NetworkRequest(context, msg);
        sessionRequest.listener = new OmResultCallback(this);
        // The OmResultCallback posts 0 when the request reports success with a non-empty body, and
        // 1 otherwise.
        new HttpRequestTask(context, new Handler()).execute(new NetworkRequest[]{sessionRequest});
    }

    public final void startSession() {
        // Created here because a Handler binds to the calling thread's Looper, so startSession
        // must run on a thread that has one.
        this.messageHandler = new OmMessageHandler(this);
        MzLog.d(tag + " request");
        MzLog.d(tag + " Version : " + Omid.getVersion());
        MzLog.d(tag + " isActive : " + Omid.isActive());

        this.verificationScripts = new ArrayList<>();

        // Activation comes before the request; if it throws IllegalArgumentException, failure code
        // 1 is posted and no request is sent.
        try {
            Omid.activate(this.context);
            requestOmSdk(this.context);
            return;
        } catch (IllegalArgumentException aeException) {
            postMessage(1);
            if (MzLog.ISLOG) {
                aeException.printStackTrace();
            }
        }
    }

    public abstract AdSession createAdSession(WebView wv);

    /**
     * Whichever of adSession and adEvents ends up null is logged as a failure, and registerView
     * skips registration when adSession is null.
     */
    public void createOmObjects(WebView webView) {
        MzLog.d(tag + "  createMoatObject");
        this.adSession = createAdSession(webView);
        this.adEvents = AdEvents.createAdEvents(this.adSession);
        if (this.adEvents == null) {
            MzLog.d(tag + "  createOmObject adEvents fail");
        } else {
            MzLog.d(tag + "  createOmObject adEvents success");
        }
        if (this.adSession == null) {
            MzLog.d(tag + "  createOmObject adSession fail");
        } else {
            MzLog.d(tag + "  createOmObject adSession success");
        }
        registerView(webView);
    }

    public final void registerView(WebView webView) {
        MzLog.d(tag + "  registerAdView");
        if (this.adSession != null) {
            try {
                this.adSession.registerAdView(webView);
                MzLog.d(tag + "  registerAdView success");
                return;
            } catch (Exception e) {
                if (MzLog.ISLOG) {
                    e.printStackTrace();
                }
                MzLog.d(tag + "  registerAdView fail");
                return;
            }
        }
        MzLog.d(tag + "  registerAdView fail");
    }

    /**
     * Reports the loaded event; with no adEvents, or if the call throws, the only result is a
     * failure log.
     */
    public void notifyLoaded() {
        if (this.adEvents != null) {
            try {
                MzLog.d(tag + "  loaded");
                this.adEvents.loaded();
                MzLog.d(tag + "  loaded success");
            } catch (Exception e) {
                if (MzLog.ISLOG) {
                    e.printStackTrace();
                }
                MzLog.d(tag + "  loaded fail");
            }
        } else {
            MzLog.d(tag + "  loaded fail");
        }
    }

    /**
     * The state argument does not change what the base method does; it records one impression
     * through adEvents when present.
     */
    public void onImpression(PlayerState state) {
        MzLog.d(tag + "  impression");
        if (this.adEvents != null) {
            try {
                this.adEvents.impressionOccurred();
                MzLog.d("OMimpression success");
            } catch (Exception e) {
                if (MzLog.ISLOG) {
                    e.printStackTrace();
                }
                MzLog.d("OMimpression fail ");
            }
        } else {
            MzLog.d("OMimpression fail ");
        }
    }

    /**
     * This and the following hooks are non-final no-ops, so a subclass can override those it
     * needs.
     */
    public void onPause() {

    }

    public void onResume() {

    }

    public void onSkipped() {

    }

    public void onStart(float volume, float duration) {

    }

    public void onFirstQuartile() {

    }

    public void onMidpoint() {

    }

    public void onThirdQuartile() {

    }

    public void onComplete() {

    }

    public void onClick() {

    }

    public void onVolumeChange(float volume) {

    }

    public void setPlayerParams(boolean isSkippable, float skipOffset, Position position, boolean isAutoPlay) {

    }

    /**
     * Example: an active session whose finish succeeds clears adSession and posts 4; if finish
     * throws, it posts 5 and keeps adSession; an active instance without a session still posts 4;
     * an inactive one does nothing.
     */
    public final void finishSession() {
        MzLog.d(tag + "  sessionFinish");
        if (this.sessionActive) {
            this.sessionActive = false;
            if (this.adSession == null) {
                this.adSession = null;
                postMessage(4);
                MzLog.d(tag + "  sessionFinish fail");
                return;
            }
            try {
                this.adSession.finish();
                this.adSession = null;
                postMessage(4);
                MzLog.d(tag + "  sessionFinish success");
            } catch (Exception e) {
                if (MzLog.ISLOG) {
                    e.printStackTrace();
                }
                postMessage(5);
                MzLog.d(tag + "  sessionFinish fail");
            }
        }
        return;
    }
}
