/*
 * Runs one HTTP request per execution on an AsyncTask worker and turns the outcome into a numeric
 * status for NetworkRequest.handleResult, which posts the listener callback through the given
 * Handler. onPreExecute first records connectivity on the calling thread. doInBackground then
 * opens a connection, configures it as GET or POST through the two static helpers, reads the
 * status code and hands either the response stream or a failure code to the request. Codes passed
 * here are 1 for a readable response, 2 for a missing URL or unexpected error, 3 for an HTTP or
 * I/O failure and 6 for a socket timeout. Results reach callers only through the request, since
 * onPostExecute adds nothing to the superclass.
 */
package com.fenravan.sdk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.fenravan.sdk.request.NetworkRequest;
import com.fenravan.sdk.mraid.ClickRouter;
import com.velviria.common.MzLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequestTask extends AsyncTask<NetworkRequest, Integer, NetworkRequest> {

    private static final String ENCODING_TYPE = "UTF-8";
    private static final String NO_CACHE = "no-cache";

    static {
        String osVersion = Build.VERSION.RELEASE;
        String modelNo = Build.MODEL;
    }

    @SuppressLint("StaticFieldLeak")
    public final Context context;
    public final Handler handler;
    /**
     * Always true from the only constructor, and forwarded unchanged to each handleResult call.
     */
    public final boolean callbackEnabled;
    /**
     * Written by onPreExecute on the calling thread and read afterwards by doInBackground on the
     * worker, so the connectivity check always precedes the request.
     */
    public boolean networkAvailable = true;

    public HttpRequestTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        this.callbackEnabled = true;
    }

    /**
     * Prepares a connection for a GET with a 3 s connect timeout and a 1.5 s read timeout;
     * exceeding either surfaces as SocketTimeoutException in doInBackground. Redirects are not
     * followed, so a 301 or 302 comes back as the response itself.
     */
    public static void configureGetConnection(HttpURLConnection urlConnection, final NetworkRequest networkRequest) throws ProtocolException {
        urlConnection.setConnectTimeout(3000);
        urlConnection.setReadTimeout(1500);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
        urlConnection.setRequestProperty("Accept-Charset","UTF-8");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Cache-Control", NO_CACHE);
        urlConnection.setRequestProperty("Fenravan-ver", "3.0.0");


        MzLog.d("##########################################################");
        MzLog.d("# ConnectTimeout : 3000");
        MzLog.d("# ReadTimeout : 1500");
        MzLog.d("# RequestMethod : GET");
        MzLog.d("# Accept-Charset : " + ENCODING_TYPE);
        MzLog.d("# Content-Type : application/json");
        MzLog.d("# Cache-Control : " + NO_CACHE);
        MzLog.d("##########################################################");
    }

    /**
     * Uses the same timeouts and headers as the GET setup, but for POST with output enabled. It
     * takes an HttpsURLConnection, so the caller must cast first.
     */
    public static void configurePostConnection(HttpsURLConnection urlConnection, final NetworkRequest networkRequest) throws ProtocolException {
        urlConnection.setConnectTimeout(3000);
        urlConnection.setReadTimeout(1500);
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestProperty("Accept-Charset", ENCODING_TYPE);
        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Cache-Control", NO_CACHE);
        urlConnection.setRequestProperty("Fenravan-ver", "3.0.0");

        MzLog.d("##########################################################");
        MzLog.d("# ConnectTimeout : 3000");
        MzLog.d("# ReadTimeout : 1500");
        MzLog.d("# RequestMethod : POST");
        MzLog.d("# Accept-Charset : " + ENCODING_TYPE);
        MzLog.d("# Content-Type : application/json");
        MzLog.d("# Cache-Control : " + NO_CACHE);
        MzLog.d("##########################################################");
    }

    @Override
    public void onPreExecute() {
        // Runs on the thread that called execute, before the worker starts, so doInBackground sees
        // the result of this check.
        networkAvailable = ClickRouter.isOnline(context);
        super.onPreExecute();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onProgressUpdate(Integer[] progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    public void onPostExecute(NetworkRequest result) {
        super.onPostExecute(result);
    }

    @Override
    public NetworkRequest doInBackground(NetworkRequest[] param) {
        // Only the first argument is used; one task handles one request.
        NetworkRequest request = param[0];
        OutputStream outStream = null;
        HttpURLConnection httpConn = null;

        if (networkAvailable) {
            if (!this.isCancelled()) {
                try {
                    // Tags the sockets this worker opens so that TrafficStats attributes their
                    // traffic to this tag.
                    TrafficStats.setThreadStatsTag(10000);

                    // getUrl returns null when the stored string is not a valid URL, so a
                    // malformed URL is handled here the same way as an absent one.
                    if (request == null || request.getUrl() == null) {
                        MzLog.d("URL is Null");
                        if (!this.isCancelled()) {
                            // cancel(true) marks the task cancelled, so AsyncTask calls
                            // onCancelled instead of onPostExecute when doInBackground returns.
                            cancel(true);
                            // A null request has no listener to report to.
                            if (request != null) request.handleResult(context, null, handler, callbackEnabled, 2);
                        }
                    } else {
                        if ("POST".equals(request.method)) {
                            // HTTPS 사용 시
                            HttpsURLConnection httpsConn;
                            // The cast throws ClassCastException for a non-HTTPS URL, which falls
                            // to the generic catch and reports code 2.
                            httpsConn = (HttpsURLConnection) request.getUrl().openConnection();
                            httpConn = httpsConn;
                            HttpRequestTask.configurePostConnection((HttpsURLConnection) httpConn,request);
                            // Getting the output stream opens the connection before connect is
                            // called; the finally block closes this stream.
                            outStream = httpsConn.getOutputStream();

                        } else{
                            httpConn = (HttpURLConnection) request.getUrl().openConnection();
                            configureGetConnection(httpConn, request);
                        }

                        httpConn.connect();

                        // getResponseCode sends the request and waits for the status line, so the
                        // read timeout applies here and a stall raises SocketTimeoutException.
                        final int responseCode = httpConn.getResponseCode();

                        MzLog.d("URL : " + request.url);
                        MzLog.d("HTTP statusCode : " + responseCode);

                        // The range 200 to 302 inclusive counts 3xx responses as success because
                        // redirects are not followed. For example, a 302 passes its own body to
                        // handleResult with status 1, while a 404 goes to the failure branch.
                        if (200 <= responseCode && responseCode <= 302) {
                            if (!this.isCancelled()) {
                                InputStream inputStream = httpConn.getInputStream();
                                MzLog.d("HTTP_OK");

                                // handleResult reads and closes the stream on this worker thread,
                                // then posts the listener callback.
                                request.handleResult(context, inputStream, handler, callbackEnabled, 1);

                                // 자원해제
                                inputStream.close();
                            }
                        } else {
                            if (!this.isCancelled()) {
                                MzLog.d("HTTP_FAIL");
                                // Any status outside the success range, such as 404 or 500, is
                                // reported as 3.
                                request.handleResult(context, null, handler, callbackEnabled, 3);
                            }
                        }
                        // 자원해제
                        httpConn.disconnect();
                    }
                } catch (SocketTimeoutException e) {
                    // This catch must come before the IOException catch because
                    // SocketTimeoutException is a subclass; in the other order, timeouts would be
                    // reported as code 3.
                    MzLog.d("SOCKETTIMEOUTEXCEPTION");
                    // Each failure branch checks isCancelled first, so a task that was cancelled
                    // from outside reports nothing.
                    if (!this.isCancelled()) {
                        cancel(true);
                        request.handleResult(context, null, handler, callbackEnabled, 6);
                    }
                } catch (IOException e1) {
                    MzLog.d("IOException");
                    e1.printStackTrace();
                    if (!this.isCancelled()) {
                        cancel(true);
                        request.handleResult(context, null, handler, callbackEnabled, 3);
                    }
                } catch (Exception e2) {
                    MzLog.d("ETC Exception :");
                    e2.printStackTrace();
                    if (!this.isCancelled()) {
                        cancel(true);
                        request.handleResult(context, null, handler, callbackEnabled, 2);
                    }
                } finally {
                    // The POST output stream is closed here, and the connection is released on
                    // every path. The input stream is closed in the try body.
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (IOException ignore) {
                        MzLog.d("HTTP_FAIL");
                    }
                    if (httpConn != null) httpConn.disconnect();
                }
            }
        } else {
            // With no connectivity, the listener gets the network-failure code 2 directly on this worker thread rather
            // than through the handler.
            if (!this.isCancelled()) {
                cancel(true);
                if (request.listener != null) {
                    request.listener.onResult(2, request);
                }
                MzLog.d("INTERNET NOT SUPPORT!");
            }
        }


        // The request is returned whether or not it succeeded; results travel through its
        // listener, not through this return value.
        return request;
    }
}
