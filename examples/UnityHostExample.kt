/*
 * The engine's part for the plug-in, and no more: Android starts the app's startup provider and
 * the game's activity; the engine then initializes the plug-in as it does; the activity goes to the
 * background and comes back. Prints each callback and each message the engine receives.
 */
import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import com.melvovia.hammerandroidplugin.AppLifecycleTracker
import com.melvovia.hammerandroidplugin.HammerAndroidWrapperIap
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    @Test
    fun run() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        println("game activity started")

        AppLifecycleTracker.initialize(object : AppLifecycleTracker.AppLifecycleCallback {
            override fun onAppForegrounded() = println("engine callback: onAppForegrounded")
            override fun onAppBackgrounded() = println("engine callback: onAppBackgrounded")
        })
        HammerAndroidWrapperIap.getInstance().initializePlugin(game.get())
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()

        println("game activity goes to the background")
        game.pause().stop()
        looper.idleFor(Duration.ofMillis(700))
        println("game activity comes back")
        game.restart().resume()
        looper.idle()
        AppLifecycleTracker.clear()

        val received = ShadowLog.getLogsForTag("UnityPlayer")
        println("messages the engine received: ${received.size}")
        received.forEach { println("  ${it.msg}") }
    }
}
