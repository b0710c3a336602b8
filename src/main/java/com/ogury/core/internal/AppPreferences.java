/*
 * Opens the app's private-mode (0) shared preferences file, named after the package name plus
 * "_preferences".
 */
package com.ogury.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        context.getClass();
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
