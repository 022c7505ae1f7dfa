/*
 * An immutable pair of int width and height values.
 */
package com.fenravan.sdk.mraid;

public final class Pair {
    public final int width, height;

    public Pair(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
