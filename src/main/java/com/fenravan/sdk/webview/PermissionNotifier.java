/*
 * Sends the request's permission to adListener.onPermissionSetting with the ad's id, or with an
 * empty id when adData is null.
 */
package com.fenravan.sdk.webview;

public final class PermissionNotifier implements Runnable{

    public final PermissionRequest request;

    public PermissionNotifier(PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (request.adData != null) {
            request.controller.adListener.onPermissionSetting(request.permission, request.adData.getId());
        } else {
            request.controller.adListener.onPermissionSetting(request.permission, "");
        }
    }
}
