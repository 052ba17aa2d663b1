/*
 * Checks RequestRateAlert, the in-app rating prompt. The tests cover leaving a video or resetting
 * navigation to show it, the stored conditions that must all hold, and where each answer leads:
 * the store page, a feedback mail, a counted dismissal or completion. Each test writes a returning
 * user's state straight into the preferences that UserPreferencesManager reads, using its own tag
 * names. It then pumps the looper and inspects the latest dialog that is still showing. Analytics
 * events are captured by ShadowAnalytics.
 */
package com.pelvilor.ui.about

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.analytics.ShadowAnalytics
import com.pelvilor.data.API
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.common.RequestRateAlert
import com.pelvilor.utils.DoubleTapHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class])
class RatePromptTest {

    init {
        // JUnit builds one instance per test, so this empties the events an earlier test left in
        // the static list.
        ShadowAnalytics.events.clear()
    }

    private val prefs by lazy { UserPreferencesManager(RuntimeEnvironment.getApplication()) }

    /** A returning user's stored state: by default every condition of the prompt holds. */
    private fun state(watched: Boolean = true, runs: Int = 3, completed: Boolean = false, daysAgo: Long = 7, views: Int = 2, rated: Boolean = false) {
        val tags = prefs.userPreferencesTags
        // commit writes synchronously, so the app's next read already sees this state.
        prefs.sharedPreferences.edit().putBoolean(tags.anyVideoWatched, watched).putInt(tags.appRunCount, runs)
            .putBoolean(tags.rateCompleted, completed).putInt(tags.rateRequestViewCount, views).putBoolean(tags.appRated, rated)
            .putLong(tags.lastRequestRateDate, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)).commit()
    }

    /**
     * Only a dialog that is still showing counts, so an earlier prompt that was dismissed is not
     * mistaken for a new one.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun tap(id: Int) {
        shownDialog()!!.findViewById<View>(id)!!.performClick()
        Host.pump(1500)
    }

    private fun text(id: Int) = shownDialog()?.findViewById<TextView>(id)?.text.toString()

    @Test
    fun leavingAVideoPromptsAndTheHappyFaceLeadsToTheStore() {
        Backend.start()
        val main = Host.launch() as MainActivity
        // Starting the stored view count at 0 makes the first showing send the event numbered 1.
        state(views = 0)
        main.view<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_shows
        DoubleTapHelper.startClickDelay() // static: see About.open
        Host.pump(1000)
        // Opens the post in the Shows list's second row; the back press after it leaves the video,
        // which brings up the prompt.
        Host.find<RecyclerView>(Host.visibleFragment(main)!!.requireView())!!.getChildAt(1).performClick()
        Host.pump(3000)
        main.onBackPressed()
        Host.pump(3000) { "review_prompt_view_1" in ShadowAnalytics.names } // sent after the prompt shows, from the stored count
        assertTrue(shownDialog() != null)
        // The happy face turns the primary button into the rate-app action.
        tap(R.id.good_rate)
        assertEquals(main.getString(R.string.label_rate_app), text(R.id.primary_action_button))
        tap(R.id.primary_action_button)
        // The store intent uses the market scheme with the app's own package name.
        assertEquals("market://details?id=${main.packageName}", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(ShadowAnalytics.names.containsAll(listOf("review_prompt_happy", "review_prompt_rate_app_1")))
        // Rating from the happy path marks the prompt as completed.
        assertTrue(runBlocking { prefs.getRateCompleted() })
    }

    @Test
    fun promptOnlyWhenEveryConditionHolds() {
        Backend.start()
        val main = Host.launch() as MainActivity
        // One launch leaves the run count at 1; the state() calls below overwrite it.
        assertEquals(1, runBlocking { prefs.getAppRunCount() })
        fun shown(): Boolean {
            // Asks for the prompt directly, and each prompt shown is dismissed so the next check
            // starts with no dialog on screen.
            main.resetPostNavigationStack(showRateAlert = true)
            Host.pump(300)
            return shownDialog()?.apply { dismiss() } != null
        }
        state(); assertTrue(shown())
        // Each line flips one condition away from the passing default. Runs need at least 3, the
        // last request must be at least 7 days old, and the view count must stay below 3.
        state(watched = false); assertFalse(shown())
        state(runs = 2); assertFalse(shown())
        state(completed = true); assertFalse(shown())
        state(daysAgo = 6); assertFalse(shown())
        state(views = 3); assertFalse(shown())
        API.switchAPIEnvironment("therecountqaswitch", main)
        // In QA the prompt shows even with the last request made today.
        state(daysAgo = 0); assertTrue(shown())
    }

    /** Shown with no scope of the caller's, the prompt still opens (on the main thread). */
    @Test
    fun promptShownWithoutAScopeOpens() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        state()
        RequestRateAlert(activity).show()
        val onScreen = { shownDialog()?.window?.decorView?.isAttachedToWindow == true }
        Host.pump { onScreen() }
        assertTrue(onScreen())
    }

    @Test
    fun sadFaceNoThanksMaybeLaterAndTheStoresWebLink() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fun prompt() = RequestRateAlert(activity).show(MainScope()).also { Host.pump(300) }
        state(); prompt()
        // On the first screen this button is maybe later: it counts one dismissal and does not
        // complete the prompt.
        tap(R.id.dismiss_action_button)
        assertEquals(1, runBlocking { prefs.getRateRequestDismissCount() })
        assertFalse(runBlocking { prefs.getRateCompleted() })

        state(); prompt()
        tap(R.id.bad_rate)
        assertEquals(activity.getString(R.string.label_send_feedback), text(R.id.primary_action_button))
        tap(R.id.primary_action_button)
        // This bare activity has no mail app, so sending feedback ends in the toast.
        assertEquals("There are no email clients installed", ShadowToast.getTextOfLatestToast())
        state(); prompt()
        tap(R.id.bad_rate)
        // Sad face, then dismiss, is the no-thanks path, which marks the prompt completed.
        tap(R.id.dismiss_action_button)
        assertTrue(runBlocking { prefs.getRateCompleted() })
        assertTrue(ShadowAnalytics.names.containsAll(listOf("review_prompt_maybe_later_1", "review_prompt_sad",
            "review_prompt_send_feedback", "review_prompt_no_thanks")))

        state(rated = true); prompt()
        // For a user who already rated, the prompt opens on its remember title.
        assertEquals(activity.getString(R.string.title_remember), text(R.id.alert_title))
        // With checkActivities on, only an intent that resolves can start, so a browser for https
        // is registered. The intent that starts is the store's https page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(activity.packageManager).run {
            val browser = ComponentName("org.example.browser", "org.example.browser.Main")
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        tap(R.id.primary_action_button)
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
    }
}
