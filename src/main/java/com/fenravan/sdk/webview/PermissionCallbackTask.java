/*
 * Delivers a permission-setting callback for the target and ad held by a PermissionTask. It passes
 * an empty id when that task has no ad data, and does nothing when no listener is set.
 */
package com.fenravan.sdk.webview;

public final class PermissionCallbackTask implements Runnable {
    public final PermissionTask permissionTask;

    public PermissionCallbackTask(PermissionTask permissionTask) {
        this.permissionTask = permissionTask;
    }

    @Override
    public final void run() {
        if (permissionTask.mzWebView.adListener != null) {
            if (permissionTask.adData != null) {
                permissionTask.mzWebView.adListener.onPermissionSetting(permissionTask.target,
                        permissionTask.adData.getId());
            } else {
                permissionTask.mzWebView.adListener.onPermissionSetting(permissionTask.target, "");
            }
        }
    }
}
