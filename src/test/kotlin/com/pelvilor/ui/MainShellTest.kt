/*
 * Checks MainActivity's tab shell. Tabs are kept and shown or hidden rather than rebuilt, and a
 * second tap on the current tab resets it, either popping its child back stack or scrolling its
 * list to the top. A changed first Shows post badges that tab or, while it is shown, reloads its
 * list, and ads stay off for the first video of a session. A return from the background is
 * simulated by driving the lifecycle through the instrumentation and backdating the private
 * lastSessionEndTime field, so a session's length can be set without waiting.
 */
package com.pelvilor.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.test.platform.app.InstrumentationRegistry
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.list
import com.pelvilor.selectTab
import com.pelvilor.ui.MainActivity.TabItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainShellTest {

    /**
     * Tab fragments are found by each TabItem's tag; the !! fails the test if that tab was never
     * added.
     */
    private fun MainActivity.tab(tab: TabItem) = supportFragmentManager.findFragmentByTag(tab.tag)!!

    private fun MainActivity.badgeShown() =
        findViewById<View>(TabItem.Shows.itemId)!!.findViewById<View>(R.id.notifications_badge)!!.visibility == View.VISIBLE

    private fun MainActivity.firstVisible() = (list().layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    /** The app goes to the background for [minutes] and comes back (onPause..onStop, onStart..onResume). */
    private fun MainActivity.leaveAndReturn(minutes: Long = 0) {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(this)
        instrumentation.callActivityOnStop(this)
        // Backdates the end of the session by minutes times 60_000 ms; for example 59 minutes is
        // 3_540_000 ms before now.
        MainActivity::class.java.getDeclaredField("lastSessionEndTime").apply { isAccessible = true }
            .setLong(this, java.util.Date().time - minutes * 60_000) // the clock MainActivity reads
        instrumentation.callActivityOnStart(this)
        instrumentation.callActivityOnResume(this)
        // Lets the work queued by onStart and onResume run before the caller checks anything.
        Host.pump(300)
    }

    @Test
    fun tabsSwitchByHidingAndRetappingATabResetsIt() {
        Backend.start()
        val main = Host.launch() as MainActivity
        assertTrue(main.tab(TabItem.Wire).isVisible)
        main.selectTab(R.id.navigation_shows)
        val shows = main.tab(TabItem.Shows)
        assertTrue(shows.isVisible && main.tab(TabItem.Wire).isHidden)
        // Scrolling well past the top lets the later firstVisible() > 10 check show that the
        // position survived the switch away.
        main.list().scrollToPosition(20)
        main.selectTab(R.id.navigation_about)
        val about = main.tab(TabItem.About)
        assertTrue(about.isVisible && shows.isHidden)
        main.findViewById<View>(R.id.icon_settings)!!.performClick()
        Host.pump(500)
        // Opening settings pushed one entry on the About tab's child back stack; tapping About
        // again pops it back to 0.
        assertEquals(1, about.childFragmentManager.backStackEntryCount)
        main.selectTab(R.id.navigation_about)
        assertEquals(0, about.childFragmentManager.backStackEntryCount)
        main.selectTab(R.id.navigation_shows)
        // The same instance shows that Shows was hidden and shown again, not recreated.
        assertSame(shows, main.tab(TabItem.Shows))
        assertTrue(shows.isVisible && about.isHidden && main.firstVisible() > 10)
        // A second tap on the Shows tab while it is shown sends its list back to position 0.
        main.selectTab(R.id.navigation_shows)
        Host.pump { main.firstVisible() == 0 }
        assertEquals(0, main.firstVisible())
    }

    @Test
    fun aNewFirstShowsPostBadgesTheTabElsewhereAndReloadsTheListOnIt() {
        Backend.start()
        val main = Host.launch() as MainActivity
        val prefs = UserPreferencesManager(main)
        // First run: the first post is only stored.
        assertEquals("140", prefs.firstVideoFromShows)
        assertFalse(main.badgeShown())
        // Storing an older id makes the next return see a first post (140) that differs from the
        // stored one (139).
        prefs.firstVideoFromShows = "139"
        main.leaveAndReturn()
        Host.pump { main.badgeShown() }
        assertTrue(main.badgeShown())
        // After the check, the stored id is updated to the current first post.
        assertEquals("140", prefs.firstVideoFromShows)
        main.selectTab(R.id.navigation_shows)
        Host.pump { main.list().adapter!!.itemCount > 0 }
        // Opening Shows clears the badge once its list has items.
        assertFalse(main.badgeShown())
        // The same first post again: nothing; a new one while on Shows: the list reloads, no badge.
        main.selectTab(R.id.navigation_wire)
        Backend.reset()
        main.leaveAndReturn()
        Host.pump { "HomepageQuery" in Backend.control("stats") }
        Host.pump(300)
        assertFalse(main.badgeShown())
        main.selectTab(R.id.navigation_shows)
        prefs.firstVideoFromShows = "139"
        Backend.reset()
        main.leaveAndReturn()
        // Two homepage queries are expected after this return: the first-post check and the list
        // reload it causes while Shows is shown.
        Host.pump { "\"HomepageQuery\": 2" in Backend.control("stats") }
        assertTrue(Backend.control("stats"), "\"HomepageQuery\": 2" in Backend.control("stats"))
        assertFalse(main.badgeShown())
    }

    @Test
    fun theFirstVideoOfASessionIsAdFree() {
        Backend.start()
        val main = Host.launch() as MainActivity
        // The first video after launch runs with ads off.
        assertFalse(main.isAdEnable)
        main.isAdEnable = true // as a video does when it starts
        main.leaveAndReturn(minutes = 59)
        assertTrue(main.isAdEnable)
        // 59 minutes away keeps the session and its ad flag, while 60 minutes starts a new session
        // and turns ads off, so the limit lies between the two.
        main.leaveAndReturn(minutes = 60)
        assertFalse(main.isAdEnable)
    }
}
