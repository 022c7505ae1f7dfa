/*
 * Bridges a bound service's connection callback to another thread: the delivered binder goes into
 * a one-slot blocking queue for a consumer to take, and failures while queuing are logged rather
 * than thrown. Disconnection is ignored.
 */
package com.fenravan.sdk.advertising;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenravan.sdk.logging.ErrorLogger;

import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingConnection implements ServiceConnection {
    public boolean connected = false;
    public final LinkedBlockingQueue binders;

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binders.put(service);
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("AdvertisingConnection : "));
        }
    }

    public AdvertisingConnection() {
        this.binders = new LinkedBlockingQueue(1);
    }
}
