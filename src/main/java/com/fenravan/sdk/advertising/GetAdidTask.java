package com.fenravan.sdk.advertising;

import android.content.Context;
import android.os.AsyncTask;

import com.fenravan.sdk.logging.ErrorLogger;

public final class GetAdidTask extends AsyncTask<Void, Void, AdIdResult> {
    public final AdIdCallback callback;
    public final Context context;

    /**
     * Starts execution of this task on a thread pool executor
     */
    public final void start() {
        // Runs on the shared thread pool, so it does not queue behind tasks on the default serial
        // executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * This method will be called in a worker thread.
     *
     * @param args ignored.
     * @return the ADID result or {@code null} if fetching it failed.
     */
    @Override
    public final AdIdResult doInBackground(Void[] args) {
        try {
            return AdIdFetcher.fetch(this.context);
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("GetAdidTask doInBackground : "));
            return null;
        }
    }

    @Override
    public final void onPostExecute(AdIdResult result) {
        super.onPostExecute(result);
        // A null result means the fetch threw; it is reported as an empty ADID with limit tracking
        // false.
        if (result == null) {
            this.callback.onResult("", false);
        } else {
            try {
                this.callback.onResult(result.adid, result.limitAdTracking);
            } catch (Exception e) {
                // If the callback throws, it is called a second time with the same empty fallback
                // values.
                this.callback.onResult("", false);
            }
        }
    }

    public GetAdidTask(Context context, AdIdCallback callback) {
        this.context = context;
        this.callback = callback;
    }
}
