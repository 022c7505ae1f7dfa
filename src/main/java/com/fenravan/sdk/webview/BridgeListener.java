package com.fenravan.sdk.webview;

import com.fenravan.sdk.mraid.ErrorLogger;
import com.velviria.man.AdListener;

import org.json.JSONObject;

/**
 * What the page reports through JsBridge, handed into the MzWebView of the setup task.
 */
public final class BridgeListener implements AdListener {
    public final WebViewSetupTask state;

    public BridgeListener(WebViewSetupTask state) {
        this.state = state;
    }

    /**
     * Reads "viewable_time" (seconds) and "used_mraid" for the later "imp" event, sends the MRAID
     * supports when used_mraid is "1" and starts Open Measurement before success is reported.
     */
    @Override
    public void onAdSuccessCode(Object object, String id, String type, String status, String jsonDataString) {
        MzWebView webState = state.webState;
        try {
            JSONObject json = new JSONObject(jsonDataString);
            if (json.has("viewable_time") && !json.isNull("viewable_time")) {
                webState.viewableTime = json.getInt("viewable_time");
            }
            if (json.has("used_mraid") && !json.isNull("used_mraid")) {
                webState.usedMraid = json.getString("used_mraid");
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("BridgeListener success : "));
        }
        if ("1".equals(webState.usedMraid)) {
            webState.startMraidSupport();
        }
        webState.omsdkManager.start(webState, jsonDataString);
        webState.fireAdSuccess(object, webState.adData, type, status, jsonDataString);
    }

    @Override
    public void onAdFailCode(Object object, String id, String type, String status, String jsonDataString) {
        state.webState.fireAdFail(object, state.webState.adData, type, status, jsonDataString);
    }

    @Override
    public void onAdErrorCode(Object object, String id, String type, String status, String jsonDataString) {
        new AdErrorTask(state.webState, object, state.webState.adData, type, status, jsonDataString).run();
    }

    @Override
    public void onAdEvent(Object object, String id, String type, String status, String jsonDataString) {
        state.webState.dispatchBridgeEvent(object, state.webState.adData, type, status, jsonDataString);
    }

    @Override
    public void onPermissionSetting(Object object, String id) {
        new PermissionTask(state.webState, state.webState.adData, object).run();
    }
}
