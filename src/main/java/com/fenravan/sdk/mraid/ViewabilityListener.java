/*
 * Callbacks from ViewabilityChecker; visible receives the impression duration, in seconds.
 */
package com.fenravan.sdk.mraid;

/**
 * Receives ViewabilityChecker's results.
 */
public interface ViewabilityListener {
    /**
     * Called once, after the view has stayed visible for the checker's duration.
     */
    void impression();

    void visible(int duration);

    void hide();
}
