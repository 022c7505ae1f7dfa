/*
 * Video variant of the shared OM flow. setPlayerParams stores four playback values, and
 * notifyLoaded reads them when it is called to build the VastProperties sent with the loaded
 * event. createAdSession builds an HTML video session only when the inherited script list is
 * non-empty and a view is given; otherwise it returns null. createOmObjects must run before
 * notifyLoaded and onImpression, because both use the inherited adEvents and adSession it sets.
 */
package com.fenravan.sdk.omid;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.cjnet1.adsession.AdEvents;
import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.iab.omid.library.cjnet1.adsession.AdSessionConfiguration;
import com.iab.omid.library.cjnet1.adsession.AdSessionContext;
import com.iab.omid.library.cjnet1.adsession.CreativeType;
import com.iab.omid.library.cjnet1.adsession.ErrorType;
import com.iab.omid.library.cjnet1.adsession.ImpressionType;
import com.iab.omid.library.cjnet1.adsession.Owner;
import com.iab.omid.library.cjnet1.adsession.Partner;
import com.iab.omid.library.cjnet1.adsession.media.PlayerState;
import com.iab.omid.library.cjnet1.adsession.media.Position;
import com.iab.omid.library.cjnet1.adsession.media.VastProperties;
import com.velviria.common.MzLog;

/**
 * Video session: the creative's JavaScript owns impression and media events, so the native
 * playback hooks only log.
 */
public final class OmVideoSession extends OmSessionBase {

	/**
	 * video open measurement 를 위한 파라미터들.
	 * VastProperties 를 생성할때 필요한 파라미터들.
	 */
	public boolean skippable = false;
	/**
	 * Passed to both VastProperties factories, whichever branch notifyLoaded takes.
	 */
	public boolean autoPlay = false;
	/**
	 * Passed to VastProperties only when skippable is true.
	 */
	public float skipOffset = 0f;
	/**
	 * Null until setPlayerParams sets it; it is passed on to VastProperties as it stands.
	 */
	public Position position = null;

	public OmVideoSession(Context context) {
		super(context);
		// Set after super returns, so the base constructor's own log line still uses the base tag.
		tag = "OMVideo_native";
	}

	/**
	 * Only logs the state. A null or unlisted state logs just the header line.
	 */
	public static void logPlayerState(PlayerState playerState) {
		MzLog.d("OMVideo playerStateChange");
		if (playerState == PlayerState.COLLAPSED) {
			MzLog.d("OMVideo PlayerState : COLLAPSED");
		} else if (playerState == PlayerState.EXPANDED) {
			MzLog.d("OMVideo PlayerState : EXPANDED");
		} else if (playerState == PlayerState.FULLSCREEN) {
			MzLog.d("OMVideo PlayerState : FULLSCREEN");
		} else if (playerState == PlayerState.MINIMIZED) {
			MzLog.d("OMVideo PlayerState : MINIMIZED");
		} else if (playerState == PlayerState.NORMAL) {
			MzLog.d("OMVideo PlayerState : NORMAL");
		}
	}

	@Override
	public final AdSession createAdSession(WebView webView) {
        // Stays null on every failure path: empty script list, null view, or any caught exception.
        // Callers get null rather than an exception.
        AdSession session = null;
        MzLog.d(tag + " getAdSession");
        MzLog.d(tag + "  getVerificationScriptResource");
        try {
        	MzLog.d(tag + "  verificationScriptResources.size() : " + verificationScripts.size());
            // startSession replaces this list with an empty one, so entries must be added after
            // that call for a session to be built.
            if (verificationScripts .size() > 0) {
				MzLog.d(tag + "  verificationScriptResources return true");

                try {
                    AdSessionContext adSessionContext = null;
                    AdSessionConfiguration adSessionConfiguration = null;
                    Partner partner = Partner.createPartner("Cjnet1", "3.1.1");
    				if (webView instanceof WebView) {
                		adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, webView, "", "");
                        // JAVASCRIPT owns both impression and media events, so the creative's
                        // script reports them.
                        adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                            CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.JAVASCRIPT, Owner.JAVASCRIPT, false
                        );
    				}
    				
    				// Both objects stay null for a null view, because instanceof is false for
    				// null.
    				if(adSessionContext != null && adSessionConfiguration != null)
                    	session = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
                    // These lines run even when nothing was built, so a null session shows up in
                    // the log.
                    MzLog.d(tag + "  adSessionContext: " + adSessionContext);
                    MzLog.d(tag + "  adSessionConfiguration: " + adSessionConfiguration);
                    MzLog.d(tag + "  session : " + session);
                } catch(Exception ex) {
                    if(MzLog.ISLOG){
                        ex.printStackTrace();
                    }
                }
            } else {
				MzLog.d(tag + "  verificationScriptResources return false");
            }
        } catch (Exception e) {
            if (MzLog.ISLOG) {
                e.printStackTrace();
            }
        }
        return session;
    }

	@Override
	public final void createOmObjects(WebView webView) {
        MzLog.d(tag + "  createMoatObject");
        // Unlike the base version, no success or failure lines are logged. createAdEvents receives
        // the session even when it is null, and nothing here catches an exception it throws, so
        // such an exception reaches the caller.
        adSession = createAdSession(webView);
        adEvents = AdEvents.createAdEvents(adSession);
        // registerView only logs a missing session or a failed registration, so the caller never
        // sees either.
        registerView(webView);
	}

	@Override
    public final void notifyLoaded() {
        MzLog.d("OMVideo isSkip : " + skippable);
        MzLog.d("OMVideo isAutoPlay : " + autoPlay);
        MzLog.d("OMVideo skipOffset : " + skipOffset);
        // Logging only; a null position logs nothing.
        if (position == Position.MIDROLL) {
            MzLog.d("OMVideo position : MIDROLL");
        } else if (position == Position.POSTROLL) {
            MzLog.d("OMVideo position : POSTROLL");
        } else if (position == Position.PREROLL) {
            MzLog.d("OMVideo position : PREROLL");
        } else if (position == Position.STANDALONE) {
            MzLog.d("OMVideo position : STANDALONE");
        }
        try {
            VastProperties vastProperties;
            // skipOffset is used only for skippable media. Any exception from building the
            // properties or from loaded() is caught and only printed.
            if (skippable) {
                // For example, setPlayerParams(true, 5f, PREROLL, false) takes this branch with an
                // offset of 5. setPlayerParams(false, 5f, PREROLL, false) takes the other branch,
                // and the 5 is dropped.
                vastProperties = VastProperties.createVastPropertiesForSkippableMedia(skipOffset, autoPlay, position);
            } else {
                vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(autoPlay, position);
            }
            // If adEvents is null, this throws a NullPointerException, which the catch below
            // absorbs. Loaded is then skipped without a failure log line.
            adEvents.loaded(vastProperties);
        } catch (Exception ex) {
            if (MzLog.ISLOG) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onSkipped() {
        MzLog.d("OMVideo skipped");
    }

    @Override
    public final void onResume() {
        MzLog.d("OMVideo resume");
    }

    @Override
    public final void onPause() {
        MzLog.d("OMVideo pause");
    }

    @Override
    public final void onClick() {
        MzLog.d("OMVideo click");
    }

    @Override
    public final void onComplete() {
        MzLog.d("OMVideo complete");
    }

    @Override
    public final void onFirstQuartile() {
        MzLog.d("OMVideo firstQuartile");
    }

    @Override
    public final void onMidpoint() {
        MzLog.d("OMVideo midpoint");
    }

    @Override
    public final void onThirdQuartile() {
        MzLog.d("OMVideo thirdQuartile");
    }

    /**
     * Volume and duration are only logged; nothing keeps them.
     */
    @Override
    public final void onStart(float volume, float duration) {
        MzLog.d("OMVideo start");
        MzLog.d("OMVideo volume : " + volume);
        MzLog.d("OMVideo duration : " + duration);
    }

    @Override
    public final void onImpression(PlayerState state) {
        MzLog.d("OMVideo impression");
        // With a null adEvents, only the header line is logged: no state log, no impression, no
        // error report.
        if (adEvents != null) {
        	try {
                // The state is only logged and does not change what is sent.
                logPlayerState(state);
                // Unlike the base, a failed impression is also reported to the session as a
                // GENERIC error carrying the exception message.
                adEvents.impressionOccurred();
            } catch (Exception ex) {
                if(MzLog.ISLOG){
                    ex.printStackTrace();
                }
                ErrorType errorType = ErrorType.GENERIC;
                // The message can be null when the exception has none, and it is passed on as it
                // stands.
                String message = ex.getMessage();
                // With no session, the error is only logged.
                if (adSession != null) {
                    // This call is outside any try, so an exception from error() leaves
                    // onImpression.
                    adSession.error(errorType, message);
                }                
                MzLog.d(tag + "  sessionError : " + message);
            }
        }
    }

    @Override
    public final void onVolumeChange(float volume) {
        MzLog.d("OMVideo volumeChange : " + volume);
    }

    @Override
    public final void setPlayerParams(boolean isSkippable, float skipOffset, Position position, boolean isAutoPlay) {
        // Values are stored without checks, and each call overwrites the previous ones.
        // notifyLoaded uses whatever is stored when it runs, so this must come first for the
        // values to take effect.
        skippable = isSkippable;
        this.skipOffset = skipOffset;
        this.position = position;
        autoPlay = isAutoPlay;
    }
}
