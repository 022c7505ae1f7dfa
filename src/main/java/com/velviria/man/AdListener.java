/*
 * Callback contract for ad results; BridgeListener implements it to feed page reports into
 * MzWebView. The JSON arrives as a plain string, and each implementation parses it itself.
 */
package com.velviria.man;

/**
 * 광고 결과 수신 리스너. Every callback gets the reporting object and the AdData id; the
 * success, fail, error and event callbacks also get a type, a status and the page's JSON string.
 */
public interface AdListener {

    void onAdSuccessCode(Object object, String id, String type, String status, String jsonDataString);

    void onAdFailCode(Object object, String id, String type, String status, String jsonDataString);

    void onAdErrorCode(Object object, String id, String type, String status, String jsonDataString);

    void onAdEvent(Object object, String id, String type, String status, String jsonDataString);

    void onPermissionSetting(Object object, String id);
}
