/*
 * Receives ScrollChecker's events: becoming visible with a percentage, hiding, and each percentage
 * change.
 */
package com.fenravan.sdk.mraid;

public interface VisibilityCallback {
    void visible(int percentage);
    void hide();
    void percent(int percentage);
}
