/*
 * When run, forwards the holder's permission to its host's listener through onPermissionSetting,
 * passing the ad id, or an empty string when the holder has no ad data. Nothing happens if there
 * is no listener.
 */
package com.fenravan.sdk.bridge;

import com.velviria.man.AdListener;

public final class PermissionSettingRunnable implements Runnable {

    public final PermissionHolder holder;

    public PermissionSettingRunnable(PermissionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        AdListener listener = holder.host.listener;
        if (listener != null) {
            if (holder.adData != null) {
                listener.onPermissionSetting(holder.permission, holder.adData.getId());
            } else {
                listener.onPermissionSetting(holder.permission, "");
            }
        }
    }
}
