/*
 * Robolectric tests of the settings screen that About.open() reaches through the settings icon.
 * They check the rows it lists with notifications on and off, the autoplay switch and its stored
 * value, the notification-settings links, the Legal page and the dark theme. The theme tests check
 * the stored choice against the system's night mode. Each test builds its own activity through
 * settings(), and every later step acts on that activity's current view.
 */
package com.pelvilor.ui.about

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.webview.WebViewFragment
import com.pelvilor.utils.ThemeManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [OneRelaunch::class])
class SettingsTest {

    /**
     * Taps the settings icon on the About screen, then lets 1500 ms pass so the screen change has
     * settled before any row is read or tapped.
     */
    private fun settings(): MainActivity = About.open().also {
        it.view<View>(R.id.icon_settings).performClick()
        Host.pump(1500)
    }

    /** The activity started last (Robolectric hands the latest first). */
    private fun lastStarted(main: Activity) = shadowOf(main).nextStartedActivityForResult.intent

    @Test
    fun settingsRowsSwitchesAndLinks() {
        val main = settings()
        // With notifications enabled, eight rows are listed, including Device settings, Shows and
        // Wire.
        assertEquals(listOf("Notifications", "Device settings", "Shows", "Wire", "Dark theme", "Autoplay next video",
            "Submit feedback", "Legal"), About.rows(main))
        assertEquals("v.2.1.4(28)", main.view<TextView>(R.id.text_app_version).text)

        // The first tap turns autoplay off. The fresh UserPreferencesManager reads the stored
        // value back, so this checks storage and not just the switch.
        About.tapRow(main, "Autoplay next video")
        assertFalse(runBlocking { UserPreferencesManager(main).getAutoplayEnabled() })

        About.tapRow(main, "Device settings")
        // Device settings starts the system's per-app notification screen, with this package named
        // in the extra.
        val settingsIntent = lastStarted(main)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settingsIntent.action)
        assertEquals(main.packageName, settingsIntent.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // Notifications are turned off through the shadow, and the screen is left and returned to
        // so that the list is rebuilt with the new state.
        shadowOf(main.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        About.leaveAndReturn(main)
        // With notifications off, Device settings, Shows and Wire are replaced by a single Enable
        // notifications row.
        assertEquals(listOf("Notifications", "Enable notifications", "Dark theme", "Autoplay next video",
            "Submit feedback", "Legal"), About.rows(main))
        // That row first asks in an AlertDialog. Only its positive button leads to the same
        // settings action as before.
        About.tapRow(main, "Enable notifications")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.pump(500)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, lastStarted(main).action)

        // Legal opens WebViewFragment, and its "url" argument carries the privacy policy address.
        About.tapRow(main, "Legal")
        assertEquals(main.getString(R.string.url_privacy_policy),
            main.supportFragmentManager.findFragmentByTag(WebViewFragment.TAG)!!.requireArguments().getString("url"))
    }

    /** The autoplay switch keeps its new state when the list is rebuilt on the user's return. */
    @Test
    fun autoplaySwitchKeepsItsNewStateWhenTheListIsRebuilt() {
        val main = settings()
        About.tapRow(main, "Autoplay next video")
        About.leaveAndReturn(main)
        val list = main.view<RecyclerView>(R.id.setting_list)
        // Finds the list child whose TextViews include the label. first() throws if the row is not
        // laid out, so the test fails there rather than checking a wrong row.
        val row = (0 until list.childCount).map(list::getChildAt).first { row -> Host.all<TextView>(row).any { it.text == "Autoplay next video" } }
        assertFalse(row.view<SwitchCompat>(R.id.switch_button).isChecked)
    }

    @Test
    fun darkThemeIsStoredAndTheAppRecreatedInIt() {
        val main = settings()
        // Filled by the lifecycle callbacks below. It stays null until a MainActivity is created
        // after registration, so it holds only the recreated instance and never main.
        var recreated: Activity? = null
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { if (a is MainActivity) recreated = a }
            override fun onActivityStarted(a: Activity) {}
            // Robolectric's recreate focuses the window right after showing it: a frame's time passes first, as on a
            // device, so that the window's first frame attaches its views.
            override fun onActivityResumed(a: Activity) { if (a === recreated) Handler(Looper.getMainLooper()).post { SystemClock.sleep(20) } }
            // The interface requires these. Only creation and resumption matter to the test.
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        About.tapRow(main, "Dark theme")
        // Waits up to 3000 ms, stopping as soon as a new MainActivity has been created.
        Host.pump(3000) { recreated != null }
        // 2 is the stored dark value. The recreated activity's configuration must also carry the
        // night flag, not just the global default mode.
        assertEquals(2, UserPreferencesManager(main).getTheme())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    /** Stored 2 is dark, stored 1 light, nothing stored follows the system. */
    @Test
    fun storedThemeWinsOverTheSystemsNightMode() {
        val context: Context = RuntimeEnvironment.getApplication()
        val stored = { mode: Int -> runBlocking { UserPreferencesManager(context).setTheme(mode) } }
        // Nothing stored and no night qualifier, so the result is light (1).
        assertEquals(1, ThemeManager.getTheme(context))
        stored(2)
        assertEquals(2, ThemeManager.getTheme(context))
        // The system turns to night here. Stored 1 must still give light.
        RuntimeEnvironment.setQualifiers("+night")
        stored(1)
        assertEquals(1, ThemeManager.getTheme(context))
        // -100 is neither 1 nor 2, so the system's mode decides, which is now night (2).
        stored(-100)
        assertEquals(2, ThemeManager.getTheme(context))
    }
}
