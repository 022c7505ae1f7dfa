/*
 * Empty class; OmSessionBase declares its eventSink field with this type.
 */
package com.fenravan.sdk.omid;

public final class OmPlaceholder {
}
