package com.melvovia.hammerandroidplugin

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLifecycleTrackerTest {

    // ProcessLifecycleOwner is set up once per JVM, so every lifecycle check lives in this method.
    @Test
    fun reportsForegroundAndBackgroundUntilCleared() {
        val events = mutableListOf<String>()
        val looper = shadowOf(Looper.getMainLooper())
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        AppLifecycleTracker.initialize(object : AppLifecycleTracker.AppLifecycleCallback {
            override fun onAppForegrounded() { events += "foreground" }
            override fun onAppBackgrounded() { events += "background" }
        })
        looper.idle()

        val game = Robolectric.buildActivity(Activity::class.java).setup()
        game.pause().stop()
        looper.idleFor(Duration.ofMillis(700))
        assertEquals(listOf("foreground", "background"), events)

        AppLifecycleTracker.clear()
        game.restart().resume()
        game.pause().stop()
        looper.idleFor(Duration.ofMillis(700))
        assertEquals(listOf("foreground", "background"), events)
    }
}
