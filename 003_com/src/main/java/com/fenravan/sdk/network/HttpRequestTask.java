/*
 * Runs one HTTP request off the main thread and reports the outcome through the request's own
 * dispatchResult. onPreExecute checks connectivity on the calling thread, and doInBackground then
 * opens a GET or POST connection for the first UrlRequest. It maps the status code or the
 * exception to a numeric status that UrlRequest.dispatchResult turns into a Runnable posted to the
 * supplied Handler. When the device is offline, it skips dispatchResult and only posts failure
 * state 1 to the request's owning session, if the request has one.
 */
package com.fenravan.sdk.network;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;

import com.fenravan.sdk.omsdk.OmResultHandler;
import com.fenravan.sdk.request.UrlRequest;
import com.fenravan.sdk.util.NetworkUtils;
import com.velviria.common.MzLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequestTask
        extends AsyncTask<UrlRequest,Integer, UrlRequest> {
    // status codes handed to UrlRequest.dispatchResult
    private static final int REQUEST_ERROR = 2;
    /**
     * These codes must match UrlRequest's private constants. 3 equals its HTTP_FAIL, and
     * REQUEST_ERROR (2) has no case there, so it falls to the default and is reported as
     * SERVER_FAIL.
     */
    private static final int HTTP_FAIL = 3;

    public final Handler handler;
    public final Context context;
    /**
     * Always true from the constructor, and passed unchanged to every dispatchResult call.
     */
    public final boolean notifyOnMainThread;

    /**
     * Written by onPreExecute on the calling thread and read in doInBackground, which AsyncTask
     * runs strictly after it.
     */
    public boolean isNetAlive = true;

    /**
     * Must run before connect(): HttpURLConnection rejects request properties and method changes
     * once connected. Timeouts are in milliseconds: 3 s to connect, 1.5 s per read.
     */
    public static void toConfigureGet(HttpURLConnection connection, UrlRequest request) throws ProtocolException {
        connection.setConnectTimeout(3000); // 커넥션 타임아웃
        connection.setReadTimeout(1500); // 읽기 타임아웃
        connection.setRequestMethod("GET");

        connection.setDoInput(true);
        // With redirects off, a 301 or 302 reaches the status check unchanged and falls inside the
        // accepted range.
        connection.setInstanceFollowRedirects(false);

        connection.setRequestProperty("Accept-Encoding", "gzip"); // gzip 압축 적용
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Cache-Control", "no-cache");

        MzLog.d("##########################################################");
        MzLog.d("# ConnectTimeout : 3000");
        MzLog.d("# ReadTimeout : 1500");
        MzLog.d("# RequestMethod : GET");
        MzLog.d("# Accept-Charset : UTF-8");
        MzLog.d("# Content-Type : application/json");
        MzLog.d("# Cache-Control : no-cache");
        MzLog.d("##########################################################");

    }

    /**
     * Same setup as the GET variant, plus setDoOutput so getOutputStream can be called after it.
     */
    public static void toConfigurePost(HttpsURLConnection connection, UrlRequest request) throws ProtocolException {
        connection.setConnectTimeout(3000); // 커넥션 타임아웃
        connection.setReadTimeout(1500); // 읽기 타임아웃
        connection.setRequestMethod("POST");

        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(false);

        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Accept-Encoding", "gzip"); // gzip 압축 적용
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Cache-Control", "no-cache");

        MzLog.d("##########################################################");
        MzLog.d("# ConnectTimeout : 3000");
        MzLog.d("# ReadTimeout : 1500");
        MzLog.d("# RequestMethod : POST");
        MzLog.d("# Accept-Charset : UTF-8");
        MzLog.d("# Content-Type : application/json");
        MzLog.d("# Cache-Control : no-cache");
        MzLog.d("##########################################################");
    }

    public HttpRequestTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        notifyOnMainThread = true;
    }

    @Override
    public final void onPreExecute() {
        // Runs on the thread that called execute(), before the background work starts.
        isNetAlive = NetworkUtils.isNetworkAvailable(context);
        super.onPreExecute();
    }

    @Override
    public final UrlRequest doInBackground(UrlRequest[] request) {
        OutputStream os = null;
        HttpURLConnection connection = null;
        // Only the first request is handled; any further arguments are ignored.
        UrlRequest result = request[0];
        if(isNetAlive) {
            if(!isCancelled()) {
                try {
                    // Tags this thread's sockets so Android traffic accounting attributes the
                    // bytes to this tag.
                    TrafficStats.setThreadStatsTag(10000);
                    if (result != null && result.getUrl() != null) {
                        // The POST path casts to HttpsURLConnection. A plain http URL makes the
                        // cast throw ClassCastException, which lands in the generic catch and
                        // reports REQUEST_ERROR.
                        if ("POST".equals(result.method)) {
                            connection = (HttpsURLConnection) result.getUrl().openConnection();
                            toConfigurePost((HttpsURLConnection)connection, result);
                            // 데이터 준비
                            os = ((HttpsURLConnection) connection).getOutputStream();
                        } else {
                            connection = (HttpURLConnection) result.getUrl().openConnection();
                            toConfigureGet(connection, result);
                        }

                        // 연결
                        connection.connect();

                        int responseCode = connection.getResponseCode();
                        final int responseOK = HttpURLConnection.HTTP_OK;
                        final int responseEnd = 302;
                        MzLog.d("URL : " + result.url);
                        MzLog.d("HTTP statusCode : " + responseCode);
                        // Codes 200 through 302 inclusive count as success. For example, 204 or
                        // 302 reads the body, while 304 or 404 reports HTTP_FAIL.
                        if(responseCode < responseOK || responseCode > responseEnd) {
                            // cancel() can be called from another thread while the blocking I/O
                            // runs, so this is checked again before reporting.
                            if(!isCancelled()) {
                                // 실패
                                MzLog.d("HTTP_FAIL");
                                result.dispatchResult(context, null,
                                        handler, notifyOnMainThread, HTTP_FAIL);
                            }
                        } else {
                            if(!isCancelled()) {
                                // 성공
                                InputStream is = connection.getInputStream();
                                // 1 is UrlRequest's HTTP_OK, the only status that makes
                                // dispatchResult read the stream.
                                final int validStream = 1;
                                MzLog.d("HTTP_OK");
                                result.dispatchResult(context, is,
                                        handler, notifyOnMainThread, validStream);
                                is.close();
                            }
                        }
                        connection.disconnect();

                    } else {
                        MzLog.d("URL is Null");
                        if(!isCancelled()) {
                            // cancel(true) marks the task cancelled, so AsyncTask calls
                            // onCancelled instead of onPostExecute. It also makes later
                            // isCancelled checks skip any second report.
                            cancel(true);

                            // This branch also covers a null request, so the null check is needed
                            // here.
                            if(result != null) {
                                result.dispatchResult(context, null,
                                        handler, notifyOnMainThread, REQUEST_ERROR);
                            }
                        }
                    }
                } catch (SocketTimeoutException ste) {
                    // SocketTimeoutException is a subclass of IOException, so it must be caught
                    // first. A read longer than 1500 ms lands here and reports 6, which UrlRequest
                    // maps to TIMEOUT.
                    MzLog.d("SOCKETTIMEOUTEXCEPTION");
                    if(!isCancelled()) {
                        cancel(true);

                        final int connectTimeout = 6;
                        // result is non-null here, because network I/O only happens inside the
                        // branch that checked it.
                        result.dispatchResult(context, null,
                                handler, notifyOnMainThread, connectTimeout);
                    }
                } catch (IOException ioe) {
                    MzLog.d("IOException");
                    if(!isCancelled()) {
                        cancel(true);

                        // Any other I/O failure, such as a refused connection, reports HTTP_FAIL.
                        result.dispatchResult(context, null,
                                handler, notifyOnMainThread, HTTP_FAIL);
                    }
                } catch (Exception ex) {
                    // Catches runtime failures such as the ClassCastException from the POST cast.
                    MzLog.d("ETC Exception :");
                    if(!isCancelled()) {
                        cancel(true);

                        if(result != null) {
                            result.dispatchResult(context, null,
                                    handler, notifyOnMainThread, REQUEST_ERROR);
                        }
                    }
                } finally {
                    // Closes the POST output stream and releases the connection on every path,
                    // success or failure.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ioe) {
                            MzLog.d("HTTP_FAIL");
                        }
                    }
                    // Runs on every path, so the connection is released even when an exception
                    // skipped the disconnect above.
                    if (connection != null) connection.disconnect();
                }
            }
        } else {
            // Offline: no dispatchResult is called, so the Handler receives nothing. The only
            // signal is state 1 posted to the session behind the request's callback.
            if(!isCancelled()) {
                cancel(true);

                // report the failed request to the owning session
                OmResultHandler callback = result.callback;
                if(callback != null) {
                    callback.owner.postState(1);
                }
                MzLog.d("INTERNET NOT SUPPORT!");
            }
        }
        // Returned to onPostExecute, which adds nothing beyond super. Outcomes are delivered only
        // through the Handler posts above.
        return result;
    }
    /**
     * These overrides only delegate to super.
     */
    @Override
    public final void onCancelled() {
        super.onCancelled();
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    public final void onPostExecute(UrlRequest result) {
        super.onPostExecute(result);
    }
}
