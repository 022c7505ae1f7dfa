package com.fenravan.sdk.omid;

import com.fenravan.sdk.request.NetworkRequest;

public final class OmResultCallback {
	
	public final OmSessionBase owner;
	
	public OmResultCallback(OmSessionBase owner) {
		this.owner = owner;
	}

	// Posts 0 when the request succeeded with a non-empty result, 1 when it failed.
	public final void onResult(int resultCode, NetworkRequest request) {
		// Result code 1 counts as success, but a null or empty result is posted as a failure.
		if (resultCode == 1) {
			String body = request.responseBody.body;
			if (body == null || "".equals(body)) {
				owner.postMessage(1);
				return;
			}
			owner.postMessage(0);
			return;
		}
		owner.postMessage(1);
	}
}
