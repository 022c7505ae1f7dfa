/*
 * Runs AdvertisingIdFetcher on a background thread and passes its result to an AdvertisingCallback
 * from onPostExecute. Failures in the fetch, and exceptions thrown by the callback, both turn into
 * a call with an empty id and false.
 */
package com.fenravan.sdk.advertisingid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.fenravan.sdk.mraid.ErrorLogger;

public final class AdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingInfo> {


    public final Context context;
    public final AdvertisingCallback callback;

    public AdvertisingIdTask(Context context, AdvertisingCallback callback) {
        this.context = context;
        this.callback = callback;

    }

    /**
     * Uses the shared thread pool so this task does not queue behind other AsyncTasks on the
     * serial executor. Plain execute is used before Honeycomb.
     */
    public final void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            execute((Void[]) null);
        }
    }

    @Override
    public final AdvertisingInfo doInBackground(Void... params) {
        AdvertisingInfo info = null;
        try {
            // Exceptions are logged and swallowed, leaving info null for onPostExecute.
            info = AdvertisingIdFetcher.fetchAdvertisingInfo(this.context);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("GetAdidTask doInBackground : "));
        }

        return info;
    }

    @Override
    public final void onPostExecute(AdvertisingInfo result) {
        super.onPostExecute(result);

        // A null result means the fetch failed, but the callback is still called, with an empty id
        // and tracking not limited.
        if (result == null) {
            callback.onResult("", false);
        } else {
            try {
                callback.onResult(result.advertisingId, result.limitAdTracking);
            } catch (Exception e) {
                // This runs after the first call has thrown, so a callback that throws can receive
                // two calls for one task.
                callback.onResult("", false);
            }
        }
    }

}
