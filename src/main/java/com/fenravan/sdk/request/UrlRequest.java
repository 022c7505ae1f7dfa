/*
 * Holds one request's URL, method (POST unless a subclass changes it), response holder, body and
 * result callback. HttpRequestTask passes it a numeric status and, on success, the response
 * stream. dispatchResult maps that status to reading the body or to a failure Runnable. readStream
 * buffers the whole body into response.content and responseBody before posting a success Runnable
 * to the Handler.
 */
package com.fenravan.sdk.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenravan.sdk.omsdk.OmResultHandler;
import com.fenravan.sdk.response.ResponseHolder;
import com.fenravan.sdk.util.ErrorLogger;
import com.velviria.common.MzLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlRequest {
    public String url;
    public String method = "POST";
    public ResponseHolder response;
    public String responseBody;
    public OmResultHandler callback;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("url: ").append(getUrl()).append("\n");
        sb.append("Method: ").append(method).append("\n");
        return sb.toString();
    }

    /**
     * A malformed or null url string is logged and yields null, which HttpRequestTask reports as
     * REQUEST_ERROR.
     */
    public final URL getUrl() {
        URL url = null;
        try {
            url = new URL(this.url);
        } catch (Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("RequestNTCommon getUrl: "));
        }
        return url;
    }

    public final void readStream(Context ctx, InputStream body,
                                 Handler handler, boolean notifyOnMainThread) {
        if (response != null) {
            // Reset first, so an empty body leaves content empty instead of a previous value.
            response.content = new String();

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try {
                int curByte;
                // If a read fails, the error is logged and thrown on to dispatchResult, which
                // reports a failure.
                while ((curByte = body.read()) != -1) {
                    bout.write(curByte);
                }
            } catch (Exception e) {
                MzLog.e(" convertStreamToString: " + Log.getStackTraceString(e));
                throw new RuntimeException(e);
            } finally {
                try {
                    body.close();
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder(" convertStreamToString final: "));
                }
            }

            // toString() decodes the bytes with the platform default charset.
            String content = bout.toString();
            if (content != null && !"".equals(content)) {
                response.content = content;
            }

            // OmResultHandler treats a null or empty responseBody as failure even on HTTP success.
            responseBody = response.content;
            handler.post(new SuccessRunnable(this, ctx, notifyOnMainThread));
        } else {
            // Without a holder, the stream is left unread and a no-response Runnable is posted
            // instead.
            handler.post(new NoResponseRunnable(this, ctx));
        }
    }

    public final void dispatchResult(Context context, InputStream body,
                              Handler handler, boolean notifyOnMainThread, int status) {
        // Status 1 reads the body, 6 posts TIMEOUT, and 3 or any unlisted code, such as 2, posts
        // SERVER_FAIL.
        switch (status) {
            case HTTP_OK:
                if (body != null) {
                    try {
                        readStream(context, body, handler, notifyOnMainThread);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new ResultRunnable(this,
                                "eeeeNETWORK_FAIL", notifyOnMainThread));
                    }
                } else {
                    handler.post(new ResultRunnable(this,
                            "SERVER_FAIL", notifyOnMainThread));
                }
                break;
            case HTTP_FAIL:
            default:
                handler.post(new ResultRunnable(
                        this, "SERVER_FAIL", notifyOnMainThread));
                break;
            case HTTP_CONNECTION_TIMEOUT:
                handler.post(new ResultRunnable(
                        this, "TIMEOUT", notifyOnMainThread));
                break;
        }
    }

    /**
     * These values must match the codes HttpRequestTask passes in.
     */
    private static final int HTTP_OK = 1;
    private static final int HTTP_FAIL = 3;
    private static final int HTTP_CONNECTION_TIMEOUT = 6;
}
