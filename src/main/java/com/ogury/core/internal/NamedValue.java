/*
 * Immutable holder for one string name, such as a platform label.
 */
package com.ogury.core.internal;

public final class NamedValue {
    public final String name;

    public NamedValue(String str) {
        this.name = str;
    }
}
