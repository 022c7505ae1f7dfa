package com.fenravan.sdk.omsdk;

import com.fenravan.sdk.request.UrlRequest;

/**
 * Maps a request outcome to session states: 0 means script loaded, 1 means failure.
 */
public final class OmResultHandler {
    public final OmBaseSession owner;

    public OmResultHandler(final OmBaseSession sender) {
        this.owner = sender;
    }


    public final void onResult(int resultCode, UrlRequest request) {
        if(resultCode == 1){
            // success is reported only when a response body was received, else a failure
            if(request.responseBody != null && !"".equals(request.responseBody)) {
                owner.postState(0);
            } else {
                owner.postState(1);
            }

        } else {
            owner.postState(1);
        }
    }
}
