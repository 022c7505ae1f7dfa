// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1.adsession.media;

/** Properties of a VAST ad passed with the "loaded" event. */
public final class VastProperties {
    public final boolean skippable;
    /** Seconds before the skip button; 0 when not skippable. */
    public final float skipOffset;
    public final boolean autoPlay;
    /** Kept as given, null included. */
    public final Position position;

    private VastProperties(boolean skippable, float skipOffset, boolean autoPlay,
            Position position) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset,
            boolean isAutoPlay, Position position) {
        return new VastProperties(true, skipOffset, isAutoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay,
            Position position) {
        return new VastProperties(false, 0f, isAutoPlay, position);
    }

    /** E.g. "skippable=false autoPlay=true position=STANDALONE". */
    @Override
    public String toString() {
        return "skippable=" + skippable
                + (skippable ? " skipOffset=" + skipOffset : "")
                + " autoPlay=" + autoPlay + " position=" + position;
    }
}
