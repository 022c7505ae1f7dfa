/*
 * A GET request for the fixed measurement-script URL, given an empty ResponseHolder so that
 * readStream stores the downloaded body.
 */
package com.fenravan.sdk.request;

import android.content.Context;
import android.os.Message;

import com.fenravan.sdk.response.ResponseHolder;
import com.velviria.common.MzLog;

public final class OmsdkScriptRequest extends UrlRequest {

    public OmsdkScriptRequest(
            final Context context, Message msg) {
        this.method = "GET";
        String requestUrl = "https://cdn.sdk.example/sdk/Test/omjs/omsdk-v1.js";
        MzLog.d("request url : " + requestUrl);
        this.url = requestUrl;

        this.response = new ResponseHolder();
    }
}
