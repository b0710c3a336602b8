/*
 * Checks that AppLifecycleTracker passes the process's foreground and background changes to the
 * engine callback, and that clear() removes its observer again, even when called from another
 * thread or before the registration posted to the main looper has run. An Activity is driven
 * through its lifecycle on Robolectric's paused main looper, and the observer count on the process
 * lifecycle registry is compared with the count taken before initialize().
 */
package com.melvovia.hammerandroidplugin

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // This count is the baseline that every clear() below must bring the registry back to.
        val observers = registry.observerCount
        val callback = object : AppLifecycleTracker.AppLifecycleCallback {
            override fun onAppForegrounded() { events += "foreground" }
            override fun onAppBackgrounded() { events += "background" }
        }
        AppLifecycleTracker.initialize(callback)
        // initialize() posts its registration to the main looper, so nothing observes until the
        // looper runs.
        looper.idle()

        val game = Robolectric.buildActivity(Activity::class.java).setup()
        game.pause().stop()
        // The process owner reports the background only after a delay, so the looper is run for
        // 700 ms to let that event through.
        looper.idleFor(Duration.ofMillis(700))
        assertEquals(listOf("foreground", "background"), events)

        // The engine calls in from its own thread, as it may for initialize().
        var failure: Throwable? = null
        // An exception on the other thread would not fail the test, so it is caught there; join()
        // lets the assertion below see it.
        thread { runCatching { AppLifecycleTracker.clear() }.onFailure { failure = it } }.join()
        assertNull(failure)
        looper.idle()
        assertEquals(observers, registry.observerCount)
        // After clear(), a whole new foreground and background cycle must leave the event list as
        // it was.
        game.restart().resume()
        game.pause().stop()
        looper.idleFor(Duration.ofMillis(700))
        assertEquals(listOf("foreground", "background"), events)

        // clear() before the posted registration has run leaves no observer behind.
        AppLifecycleTracker.initialize(callback)
        // clear() runs while the registration is still queued, and the looper only runs
        // afterwards.
        AppLifecycleTracker.clear()
        looper.idle()
        assertEquals(observers, registry.observerCount)
    }
}
