package com.pelvilor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/**
 * The host's part of a start, as Android does it, here under Robolectric: launches the launcher activity,
 * follows each activity it starts, and tells what each screen shows.
 */
object Host {

    /** Runs the main looper, letting real network threads answer, until [until] holds or [ms] of clock pass. */
    fun pump(ms: Long = 3000, until: () -> Boolean = { false }) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        while (left > 0 && !until()) {
            Thread.sleep(20)
            looper.idleFor(java.time.Duration.ofMillis(20))
            left -= 20
        }
        looper.idle()
    }

    /** Launches [intent] (the launcher's by default) and follows started activities; returns the last. */
    fun launch(intent: Intent = launcherIntent(), onScreen: (Activity) -> Unit = {}): Activity {
        var activity = start(intent)
        while (true) {
            onScreen(activity)
            pump(5000) { shadowOf(activity).peekNextStartedActivity() != null }
            activity = start(shadowOf(activity).nextStartedActivity ?: return activity)
        }
    }

    fun launcherIntent(): Intent {
        val context = RuntimeEnvironment.getApplication()
        return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    }

    private fun start(intent: Intent): Activity {
        endEarlierTests()
        // Frames follow the looper clock, as a display's do real time; unpaused, each frame moves the clock on, so
        // a running animation (the Wire's playing timeline) would play on within one idle.
        ShadowChoreographer.setPaused(true)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).also { started += it }.setup().get().also { pump(500) }
    }

    private val started = mutableListOf<ActivityController<*>>()
    private var startedIn: Any? = null

    /**
     * Ends the screens an earlier test of this sandbox left running: they would go on observing the app's static
     * state, and a message they left up would hold back this test's (Snackbar's manager is static, its timeout gone).
     */
    private fun endEarlierTests() {
        val app = RuntimeEnvironment.getApplication()
        if (app === startedIn) return
        startedIn = app
        started.forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
        started.clear()
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    fun visibleFragment(activity: Activity): Fragment? =
        (activity as? AppCompatActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }

    /** Screen, selected tab and the rows of the list it shows. */
    fun describe(activity: Activity): String = buildString {
        val fragment = visibleFragment(activity)
        append("screen: ${activity.javaClass.simpleName}${fragment?.let { " / " + it.javaClass.simpleName } ?: ""}\n")
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav)?.let { nav ->
            append("tab: ${nav.menu.findItem(nav.selectedItemId)?.title}\n")
        }
        val root = fragment?.view ?: activity.window.decorView
        find<RecyclerView>(root)?.let { list ->
            for (i in 0 until list.childCount) {
                val texts = all<TextView>(list.getChildAt(i)).filter { it.isShown && it.text.isNotBlank() }
                if (texts.isNotEmpty()) append("  ${texts.joinToString(" | ") { it.text }}\n")
            }
        }
    }

    /** Draws the window into target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return File("target/screens/$name.png").apply {
            parentFile.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    inline fun <reified T : View> find(view: View): T? = all<T>(view).firstOrNull { it.isShown }

    inline fun <reified T : View> all(view: View): List<T> = tree(view).filterIsInstance<T>()

    fun tree(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
}

/** `build/start`: the app from its launcher activity against the backend stand-in, one screen at a time. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppHost {
    @Test
    fun start() {
        Backend.start()
        var n = 0
        val main = Host.launch { activity ->
            Host.pump(3000)
            println(Host.describe(activity))
            println("screenshot: " + Host.screenshot(activity, "${++n}-${activity.javaClass.simpleName}"))
        }
        Host.pump(3000)
        println(Host.describe(main))
        println("screenshot: " + Host.screenshot(main, "${++n}-${main.javaClass.simpleName}"))
    }
}
