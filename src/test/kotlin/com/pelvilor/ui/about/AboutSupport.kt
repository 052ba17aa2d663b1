package com.pelvilor.ui.about

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.analytics.ShadowAnalytics
import com.pelvilor.ui.MainActivity
import com.pelvilor.utils.DoubleTapHelper
import org.json.JSONObject
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity

/** Test support of the About tab's tests: start on the About tab, find views, read what the stand-ins saw. */
object About {
    /** The app from its launcher activity against the stand-in, About tab selected. */
    fun open(): MainActivity {
        Backend.start()
        ShadowAnalytics.events.clear()
        val main = Host.launch() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_about
        // The double-tap guard is static: an earlier test in this JVM may have left a later clock's tap in it.
        DoubleTapHelper.startClickDelay()
        Host.pump(600)
        return main
    }

    fun submit(main: Activity, text: String) {
        main.view<TextView>(R.id.edit_text_email).text = text
        main.view<View>(R.id.button_submit).performClick()
    }

    /** The settings row titled [title], tapped. */
    fun tapRow(main: Activity, title: String) {
        val list = main.view<RecyclerView>(R.id.setting_list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> Host.all<TextView>(row).any { it.text == title } }.performClick()
        Host.pump(1500)
    }

    fun rows(main: Activity): List<String> = main.view<RecyclerView>(R.id.setting_list).let { list ->
        (0 until list.childCount).mapNotNull { Host.all<TextView>(list.getChildAt(it)).firstOrNull()?.text?.toString() }
    }

    fun showsText(main: Activity, text: String) = Host.all<TextView>(main.window.decorView).any { it.isShown && it.text == text }

    /** The user leaves the app, [away] runs, and the user comes back (Host.launch keeps no ActivityController; the shadow does). */
    fun leaveAndReturn(main: Activity, away: () -> Unit = {}) {
        val field = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }
        val controller = (field.get(Shadow.extract(main)) as ActivityController<*>).pause().stop()
        away()
        controller.restart().start().resume()
        Host.pump(1000)
    }

    /** What the stand-in saw: requests per operation and path, recorded e-mails. */
    fun stats() = JSONObject(Backend.control("stats"))

    /** Newsletter requests per path, whatever their answer. */
    fun newsletterPaths() = stats().getJSONObject("paths").let { p -> p.keys().asSequence().filter { it.endsWith("newsletters/subscribe") }.associateWith { p.getInt(it) } }

    fun subscribed() = stats().getJSONArray("subscriptions").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("email") } }

    /** Holds the stand-in's answers (SIGSTOP) while [block] runs, so a request stays in flight. */
    fun held(block: () -> Unit) {
        signal("STOP")
        try { block() } finally { signal("CONT") }
    }

    private fun signal(name: String) = ProcessHandle.current().descendants()
        .filter { it.info().commandLine().orElse("").contains("backend.py") }
        .forEach { ProcessBuilder("kill", "-$name", "${it.pid()}").start().waitFor() }
}

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

fun <T : View> View.view(id: Int): T = findViewById<T>(id)!!

/**
 * Android's ActivityThread merges relaunch requests for one activity (scheduleRelaunchActivity drops a
 * pending one); Robolectric runs each, nested, and fails. A night-mode change makes AppCompat ask for
 * one (ActivityCompat.recreate) next to the one MainActivity.updateTheme asks for: only the app's stays.
 */
@Implements(ActivityCompat::class)
class OneRelaunch {
    companion object {
        @JvmStatic
        @Implementation
        fun recreate(activity: Activity) {
        }
    }
}
