/*
 * Hands the binder delivered to onServiceConnected to a thread blocked in AdvertisingIdFetcher,
 * through a queue that holds at most one element.
 */
package com.fenravan.sdk.advertisingid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenravan.sdk.mraid.ErrorLogger;

import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingServiceConnection implements ServiceConnection {
    /**
     * AdvertisingIdFetcher sets this before taking from the queue and refuses a second use of the
     * same object.
     */
    public boolean bound = false;

    public final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // put blocks while the queue already holds a binder; interruption or any other error
            // is only logged.
            binderQueue.put(binder);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("AdvertisingConnection : "));
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {}

}
