/*
 * Final class with no fields or methods, carrying only its type.
 */
package com.ogury.core.internal;

public final class InternalMarker {
}
