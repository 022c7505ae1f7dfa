/*
 * Reads the advertising ID and the limit-ad-tracking flag from Google Play services over a raw
 * binder. fetchAdvertisingInfo binds an AdvertisingServiceConnection, then blocks on its queue
 * until the service's binder arrives. It makes two transactions on that binder and unbinds in a
 * finally block, whether the calls return or throw. It must run off the main thread.
 */
package com.fenravan.sdk.advertisingid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;

public abstract class AdvertisingIdFetcher {


    public static AdvertisingInfo fetchAdvertisingInfo(Context context) throws Exception {
        // Blocking here would deadlock, because take() below waits for onServiceConnected, which
        // Android delivers on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Cannot be called from the main thread");
        // Throws PackageManager.NameNotFoundException when the Play Store package is absent, so
        // the method fails before any binding is tried.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        final AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
        final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        final Context applicationContext = context.getApplicationContext();
        // When bindService returns false, control skips to the IOException at the end, and no
        // unbind is made.
        if (applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Marks the connection as consumed and refuses one already marked, so each fetch
                // needs a fresh connection object.
                if (connection.bound) throw new IllegalStateException(); else {
                    connection.bound = true;
                    // Waits with no timeout until onServiceConnected puts the binder into the
                    // one-slot queue.
                    final IBinder binder = (IBinder) connection.binderQueue.take();
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    String id;
                    boolean limitAdTracking;
                    // transaction 1: advertising id
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        binder.transact(1, data, reply, 0);
                        // The reply is read in order: readException rethrows any error reported by
                        // the service, and only then is the string read.
                        reply.readException();
                        id = reply.readString();
                    } finally {
                        // Parcels come from a pool and are returned here even when transact or
                        // readException throws.
                        reply.recycle();
                        data.recycle();
                    }
                        // transaction 2: limit ad tracking flag
                        final Parcel data1 = Parcel.obtain();
                        final Parcel reply1 = Parcel.obtain();
                        try {
                            data1.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                            data1.writeInt(1);
                            binder.transact(2, data1, reply1, 0);
                            reply1.readException();
                            // Any nonzero int reads as true.
                            limitAdTracking = reply1.readInt() != 0;
                        } finally {
                            reply1.recycle();
                            data1.recycle();
                        }
                        return new AdvertisingInfo(id, limitAdTracking);
                    }


                }
             finally {
                   // Runs after the return or after any exception inside the try, so the binding
                   // never outlives the call.
                   applicationContext.unbindService(connection);
            }
            }

        // Reached only when bindService returned false.
        throw new IOException("Google Play connection failed");
    }

}
