/*
 * Adapts AdListener callbacks from the page bridge onto the setup task's MzWebView, read afresh on
 * every call. Success is the only callback with its own logic: it reads the viewability and MRAID
 * settings, may start MRAID support, and starts Open Measurement before reporting success. Fail
 * and event are forwarded directly; error and permission run a task on the calling thread.
 */
package com.fenravan.sdk.webview;

import com.fenravan.sdk.mraid.ErrorLogger;
import com.velviria.man.AdListener;

import org.json.JSONObject;

/**
 * What the page reports through JsBridge, handed into the MzWebView of the setup task.
 */
public final class BridgeListener implements AdListener {
    public final WebViewSetupTask setupTask;

    public BridgeListener(WebViewSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    /**
     * Reads "viewable_time" (seconds) and "used_mraid" for the later "imp" event, sends the MRAID
     * supports when used_mraid is "1" and starts Open Measurement before success is reported.
     */
    @Override
    public void onAdSuccessCode(Object object, String id, String type, String status, String jsonDataString) {
        MzWebView mzWebView = setupTask.mzWebView;
        try {
            JSONObject json = new JSONObject(jsonDataString);
            // Checking both has and isNull skips a missing key and an explicit null alike, leaving
            // the web view's earlier value.
            if (json.has("viewable_time") && !json.isNull("viewable_time")) {
                mzWebView.viewableTime = json.getInt("viewable_time");
            }
            if (json.has("used_mraid") && !json.isNull("used_mraid")) {
                mzWebView.usedMraid = json.getString("used_mraid");
            }
        } catch (Exception e) {
            // Bad JSON loses only these two fields; MRAID, Open Measurement and success still go
            // ahead.
            ErrorLogger.logError(e, new StringBuilder("BridgeListener success : "));
        }
        if ("1".equals(mzWebView.usedMraid)) {
            mzWebView.startMraidSupport();
        }
        // Open Measurement starts before success fires, so the success listener already finds the
        // manager started; the session reaches the web view later, through OmSessionHandler.
        mzWebView.omsdkManager.start(mzWebView, jsonDataString);
        mzWebView.fireAdSuccess(object, mzWebView.adData, type, status, jsonDataString);
    }

    @Override
    public void onAdFailCode(Object object, String id, String type, String status, String jsonDataString) {
        setupTask.mzWebView.fireAdFail(object, setupTask.mzWebView.adData, type, status, jsonDataString);
    }

    @Override
    public void onAdErrorCode(Object object, String id, String type, String status, String jsonDataString) {
        // run() is called directly, so the error task runs on the thread that delivered the error.
        new AdErrorTask(setupTask.mzWebView, object, setupTask.mzWebView.adData, type, status, jsonDataString).run();
    }

    @Override
    public void onAdEvent(Object object, String id, String type, String status, String jsonDataString) {
        setupTask.mzWebView.dispatchBridgeEvent(object, setupTask.mzWebView.adData, type, status, jsonDataString);
    }

    @Override
    public void onPermissionSetting(Object object, String id) {
        new PermissionTask(setupTask.mzWebView, setupTask.mzWebView.adData, object).run();
    }
}
