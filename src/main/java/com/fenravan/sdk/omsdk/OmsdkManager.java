/*
 * Creates and starts one Open Measurement session when a page reports success, choosing a video or
 * a banner session by the web view's api mode. start parses the success JSON, links the session to
 * the web view through an OmSessionHandler, and marks the manager enabled and started with state
 * 1. It then starts the session and fills its verification list. Any failure is logged and leaves
 * in place whatever fields were already set.
 */
package com.fenravan.sdk.omsdk;

import android.content.Context;

import com.fenravan.sdk.omid.OmBannerSession;
import com.fenravan.sdk.omid.OmSessionBase;
import com.fenravan.sdk.omid.OmVideoSession;
import com.fenravan.sdk.verification.Verification;
import com.fenravan.sdk.webview.MzWebView;
import com.fenravan.sdk.webview.OmSessionHandler;
import com.velviria.common.MzLog;
import com.velviria.man.AdConfig;
import com.velviria.man.AdListener;
import com.velviria.man.view.AdManView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts Open Measurement for a loaded ad and keeps its state; MzWebView resets it on destroy.
 */
public final class OmsdkManager {
    public final Context context;
    public boolean enabled = false;
    public boolean started = false;
    /**
     * The success JSON the session was started with.
     */
    public JSONObject config = null;
    public int state = 0;
    public int flags = 0;
    public OmSessionBase adSession = null;
    public AdManView adManView;
    public AdListener adListener;

    public OmsdkManager(Context context) {
        this.context = context;
    }

    /**
     * A video session (api mode "4") gets the success JSON's "verification" entries after
     * startSession, which begins with an empty script list; any other mode gets a banner session.
     */
    public final void start(MzWebView webView, String jsonData) {
        try {
            // Invalid JSON throws here, before any other field changes, so the manager stays not
            // started.
            config = new JSONObject(jsonData);
            // A null adData counts as non-video and gets a banner session.
            boolean video = webView.adData != null && AdConfig.API_MOVIE.equals(webView.adData.getApiMode());
            OmSessionBase session = video ? new OmVideoSession(context) : new OmBannerSession(context);
            session.sessionHandler = new OmSessionHandler(session, webView);
            adSession = session;
            enabled = true;
            started = true;
            state = 1;
            session.startSession();
            // E.g. the video example's single omid entry becomes one Verification holding its
            // vendor key, params and URL; optString reads missing keys as empty strings.
            JSONArray list = video ? config.optJSONArray("verification") : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Verification v = new Verification();
                v.apiFramework = item.optString("apiFramework");
                v.vendorKey = item.optString("vendorKey");
                v.vendorParams = item.optString("vendorParams");
                v.vendorUrl = item.optString("vendorUrl");
                session.verificationScripts.add(v);
            }
        } catch (Exception e) {
            MzLog.e("OmsdkManager start : " + e);
        }
    }
}
