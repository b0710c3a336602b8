/*
 * Identifies the framework hosting the app when the object is built. It probes class names in a
 * fixed order and stores the first match as a NamedValue, falling back to "Native" when none load.
 */
package com.ogury.core.internal;

public final class PlatformDetector {
    public final NamedValue platform;

    // Detects the hosting framework by probing for one of its classes.
    public PlatformDetector() {
        // The order sets the priority: if an app bundles classes from several frameworks, the
        // earliest in the chain wins. For example, Unity is chosen over Flutter.
        NamedValue namedValue;
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            namedValue = new NamedValue("Unity");
        } catch (Exception ignored) {
            try {
                Class.forName("org.apache.cordova.CordovaWebView");
                namedValue = new NamedValue("Cordova");
            } catch (Exception ignored2) {
                try {
                    Class.forName("mono.android.Runtime");
                    namedValue = new NamedValue("Xamarin");
                } catch (Exception ignored3) {
                    try {
                        Class.forName("com.adobe.fre.FREFunction");
                        namedValue = new NamedValue("Adobe Air");
                    } catch (Exception ignored4) {
                        try {
                            Class.forName("io.flutter.embedding.android.FlutterActivity");
                            namedValue = new NamedValue("Flutter");
                        } catch (Exception ignored5) {
                            try {
                                Class.forName("com.facebook.react.ReactActivity");
                                namedValue = new NamedValue("React Native");
                            } catch (Exception ignored6) {
                                try {
                                    Class.forName("org.nativescript.NativeScriptActivity");
                                    namedValue = new NamedValue("NativeScript");
                                } catch (Exception ignored7) {
                                    // Reached only when every probe above threw, so platform is
                                    // never null.
                                    namedValue = new NamedValue("Native");
                                }
                            }
                        }
                    }
                }
            }
        }
        this.platform = namedValue;
    }
}
