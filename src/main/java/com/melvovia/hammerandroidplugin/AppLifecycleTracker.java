/*
 * Forwards the whole app's moves between foreground and background to one static callback.
 * initialize makes a single tracker, stores the callback and posts its registration with
 * ProcessLifecycleOwner to the main looper. From then on, onStart and onStop call the callback
 * whenever it is set. clear nulls the callback, posts removal of the observer to the main thread
 * and resets the instance, so a later initialize can register again.
 */
package com.melvovia.hammerandroidplugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class AppLifecycleTracker implements DefaultLifecycleObserver {
    /**
     * Non-null from initialize until clear. While it is set, further initialize calls do nothing
     * and the first callback stays.
     */
    private static volatile AppLifecycleTracker instance;
    private static AppLifecycleCallback callback;

    public static void initialize(AppLifecycleCallback cb) {
        if (instance == null) {
            AppLifecycleTracker tracker = new AppLifecycleTracker();
            instance = tracker;
            callback = cb;

            // Observer ekleme işlemini ana thread'e taşıyoruz.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Lifecycle observers must be added on the main thread, so posting lets initialize
                // be called from any thread. The observer is attached only once the main looper
                // runs this task.
                ProcessLifecycleOwner.get().getLifecycle().addObserver(tracker);
                Log.d("AppLifecycleTracker", "LifecycleObserver registered on main thread.");
            });
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // The static field is read once into a local, so a concurrent clear cannot null it between
        // the check and the call.
        AppLifecycleCallback current = callback;
        if (current != null) {
            current.onAppForegrounded();
        }
        Log.d("AppLifecycleTracker", "App moved to foreground");
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        AppLifecycleCallback current = callback;
        if (current != null) {
            current.onAppBackgrounded();
        }
        Log.d("AppLifecycleTracker", "App moved to background");
    }

    /**
     * The callback is nulled before the observer is removed, so events that arrive meanwhile are
     * dropped quietly. Like the registration, the removal runs on the main thread.
     */
    public static synchronized void clear() {
        callback = null;
        if (instance != null) {
            AppLifecycleTracker tracker = instance;
            new Handler(Looper.getMainLooper()).post(() -> {
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(tracker);
                Log.d("AppLifecycleTracker", "LifecycleObserver unregistered.");
            });
            instance = null;
        }
    }

    public interface AppLifecycleCallback {
        void onAppForegrounded();
        void onAppBackgrounded();
    }
}
