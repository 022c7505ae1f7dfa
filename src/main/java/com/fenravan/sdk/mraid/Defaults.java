/*
 * Two shared, mutable string settings, both starting empty and reassignable by any code.
 */
package com.fenravan.sdk.mraid;

public abstract class Defaults {
	public static String defaultValue = "";
	public static String fallbackValue = "";
}
