package com.fenravan.sdk.webview;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

public final class AdWebChromeClient extends WebChromeClient {
    // Small blank poster shown for video elements before playback.
    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A new bitmap starts fully transparent, so no poster image is visible.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }
}
