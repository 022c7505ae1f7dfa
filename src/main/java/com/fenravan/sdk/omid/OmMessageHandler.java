/*
 * Delivers the codes posted through OmSessionBase.postMessage on the thread whose Looper it was
 * created on. Codes 0 (success) and 1 (failure) both forward to the owner's sessionHandler, while
 * codes 2 through 5 only read eventSink. Exceptions are printed when logging is on and otherwise
 * dropped.
 */
package com.fenravan.sdk.omid;

import android.os.Handler;
import android.os.Message;

import com.velviria.common.MzLog;

import java.lang.ref.WeakReference;

public final class OmMessageHandler extends Handler {

	/**
	 * Weak so that queued messages do not keep the session alive; once it is collected, messages
	 * are ignored.
	 */
	public final WeakReference ref;
	
	public OmMessageHandler(OmSessionBase owner) {
		ref = new WeakReference(owner);
	}

	public final void handleMessage(Message msg) {
		OmSessionBase sessionBase = (OmSessionBase) ref.get();
		if (sessionBase != null) {
			try {
				switch (msg.what) {
	            case 0:
	            	sessionBase.sessionHandler.handle();
	            	break;
	            case 1:
	            	sessionBase.sessionHandler.handle();
	            	break;
	            case 2:
	            	sessionBase.eventSink.getClass();
	            	break;
	            case 3:
	            	sessionBase.eventSink.getClass();
	            	break;
	            case 4:
	            	sessionBase.eventSink.getClass();
	            	break;
	            case 5:
	            	sessionBase.eventSink.getClass();
	            	break;
	            }
			} catch (Exception ex) {
				if(MzLog.ISLOG){
					ex.printStackTrace();
				}
			}
			return;
		}
		return;
	}
}
