/*
 * Carries out two MRAID commands for one ad. storePicture checks the AdData switch, then downloads
 * on a new thread into a MediaStore entry. expand wraps the URL in JSON and reports it through the
 * web view's bridge event path as a playVideo event from the ad's view.
 */
package com.fenravan.sdk.webview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenravan.sdk.mraid.ErrorLogger;
import com.velviria.common.MzLog;
import com.velviria.man.data.AdData;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The MRAID session MraidCommandHandler acts through: the web view that shows the ad and its
 * AdData.
 */
public final class MraidSession {
    public final MzWebView webView;
    public final AdData adData;

    public MraidSession(MzWebView webView, AdData adData) {
        this.webView = webView;
        this.adData = adData;
    }

    /**
     * Saves the image at url to the device's pictures, off the main thread, unless the AdData
     * turns storePicture off ("0").
     */
    public final void storePicture(final String url) {
        // Only an explicit "0" blocks saving; any other value, null included, lets it go ahead.
        if ("0".equals(adData.getStorePicture())) {
            MzLog.e("storePicture : not supported " + url);
            return;
        }
        // The network read and file write run off the caller's thread; the outcome is only logged,
        // and nothing reports back to the page.
        new Thread(() -> {
            try {
                ContentResolver resolver = webView.context.getContentResolver();
                ContentValues values = new ContentValues();
                // The entry is named after the URL's last path segment, e.g. .../img/cat.png gives
                // cat.png.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, Uri.parse(url).getLastPathSegment());
                Uri target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Both streams are closed even when the copy fails, and any failure goes to
                // ErrorLogger.
                try (InputStream in = new URL(url).openStream();
                     OutputStream out = resolver.openOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                MzLog.d("storePicture : " + target);
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder("storePicture : "));
            }
        }).start();
    }

    /**
     * Tells the app listener, through the web view's event path, that the ad opened its video.
     */
    public final void expand(String url) {
        // If building the JSON fails, the event still goes out, with json at its initial value.
        String json = "";
        try {
            json = new JSONObject().put("url", url).toString();
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("expand : "));
        }
        webView.dispatchBridgeEvent(webView.adManView, adData, "playVideo", "", json);
    }
}
