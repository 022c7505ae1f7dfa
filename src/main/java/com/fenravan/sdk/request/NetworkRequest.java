/*
 * Describes one GET request for a fixed script URL and turns a status from the network task into a
 * listener callback. When the status is 1, handleResult reads the body on the caller's thread,
 * stores it in responseBody and response, and posts a ResponseRunnable. The other paths post a
 * FailureRunnable or an EmptyResponseRunnable, so callbacks from this class run on the handler's
 * thread.
 */
package com.fenravan.sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenravan.sdk.omid.OmResultCallback;
import com.fenravan.sdk.response.ResponseData;
import com.fenravan.sdk.mraid.ErrorLogger;
import com.velviria.common.MzLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public final class NetworkRequest {

    public Object response;
    public final String url;
    /**
     * Assigned by the caller after construction; the success and failure runnables skip the
     * callback when it is null.
     */
    public OmResultCallback listener;
    public final String method = "GET";
    public final ResponseData responseBody;

    /**
     * Both arguments are ignored; every instance targets the same URL.
     */
    public NetworkRequest(Context context, Message msg) {
        super();

        this.url = "https://cdn.example/sdk/Test/omjs/omsdk-v1.js";

        MzLog.d("request url : " + this.url);

        this.responseBody = new ResponseData();
    }

    /**
     * Reads the whole stream into memory one byte at a time, then closes it. A read error is
     * thrown on to handleResult, which reports a failure. Runs on the caller's thread and only
     * posts the listener callback.
     */
    public void readResponse(Context context, InputStream inputStream, Handler handler, boolean callbackEnabled) {
        if (this.responseBody != null) {
            // Reset before reading, so an empty stream leaves body empty instead of keeping an
            // earlier response.
            responseBody.body = new String();
            final ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i;

            try {
                i = inputStream.read();
                while (i != -1) {
                    bo.write(i);
                    i = inputStream.read();
                }
            } catch (Exception e) {
                MzLog.e(" convertStreamToString: " + Log.getStackTraceString(e));
                throw new RuntimeException(e);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ErrorLogger.logError(e, new StringBuilder(" convertStreamToString final: "));
                }
            }

            // Decodes with the platform default charset; for example, the bytes of "abc" give a
            // body of "abc".
            String content = bo.toString();
            if (content != null && !"".equals(content)) {
                responseBody.body = content;
            }
            this.response = this.responseBody.body;
            handler.post(new ResponseRunnable(this, context, callbackEnabled));
        } else {
            handler.post(new EmptyResponseRunnable(this, context));
        }
    }

    public final void handleResult(Context context, InputStream inputStream, Handler handler, boolean callbackEnabled, int status) {
        // Status 1 means a 2xx or 3xx response; a null stream with that status is reported as a
        // server failure.
        if (status == 1) {
            if (inputStream != null) {
                try {
                    this.readResponse(context, inputStream, handler, callbackEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                    // readResponse wraps read errors in a RuntimeException, which lands here after
                    // its finally block has already closed the stream.
                    handler.post(new FailureRunnable(this, "eeeeNETWORK_FAIL", callbackEnabled));
                }
            } else {
                handler.post(new FailureRunnable(this, "SERVER_FAIL", callbackEnabled));
            }
        } else if (status == 6) {
            handler.post(new FailureRunnable(this, "TIMEOUT", callbackEnabled));
        } else {
            // Every other status, including 2 and 3 from HttpRequestTask, is posted as
            // SERVER_FAIL, which FailureRunnable reports as 3.
            handler.post(new FailureRunnable(this, "SERVER_FAIL", callbackEnabled));
        }
    }

    @Override
    public String toString() {
        StringBuilder tmpStr = new StringBuilder();
        tmpStr.append("url: ")
                .append(this.getUrl())
                .append("\n");
        tmpStr.append("Method: ")
                .append(this.method)
                .append("\n");

        return tmpStr.toString();
    }

    /**
     * Parses the string on each call; a malformed value is logged and yields null, which
     * HttpRequestTask treats as a missing URL.
     */
    public URL getUrl() {
        URL url = null;
        try {
            url = new URL(this.url);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("RequestNTCommon getUrl: "));
        }
        return url;
    }

}
