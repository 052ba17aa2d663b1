package com.pelvilor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.test.platform.app.InstrumentationRegistry
import com.facebook.applinks.AppLinkData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvilor.analytics.ShadowAnalytics
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class, ShadowAppLinks::class])
class DeepLinkTest {

    @Before
    fun start() {
        ShadowAnalytics.events.clear()
        ShadowAppLinks.link = null
        Backend.start()
    }

    /** A site link to a video, opened from outside the app, goes through the splash to that video. */
    @Test
    fun watchLinkOpensThePost() {
        val main = Host.launch(Host.launcherIntent().setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://newsportal.example/watch/markets-open-flat-101")))
        Host.pump(5000) { Host.describe(main).contains("Markets open flat ahead of jobs report") }
        val screen = Host.describe(main)
        assertTrue(screen, screen.startsWith("screen: MainActivity / VideoDetailsViewPagerFragment\ntab: Shows"))
        assertTrue(screen, screen.contains("Markets open flat ahead of jobs report"))
    }

    /** A linked video's page sets its player up once: the start of its playback is reported once. */
    @Test
    fun aLinkedVideoReportsItsPlaybackStartOnce() {
        Host.launch(Host.launcherIntent().setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://newsportal.example/watch/markets-open-flat-101")))
        Host.pump(20000) { "player_event_initial_playback" in ShadowAnalytics.names }
        assertEquals(1, ShadowAnalytics.names.count { it == "player_event_initial_playback" })
    }

    /** A Facebook deferred app link, which the SDK hands over after the start, goes the same way. */
    @Test
    fun deferredAppLinkOpensThePost() {
        ShadowAppLinks.link = "https://newsportal.example/watch/markets-open-flat-101"
        val main = Host.launch()
        Host.pump(5000) { Host.describe(main).contains("Markets open flat ahead of jobs report") }
        assertTrue(Host.describe(main), Host.describe(main).startsWith("screen: MainActivity / VideoDetailsViewPagerFragment\ntab: Shows"))
    }

    /** Links handed to the running app: unknown video, clip, site root and show page, any other page. */
    @Test
    fun eachKindOfLink() {
        val main = Host.launch() as MainActivity
        Host.pump(3000)
        fun open(url: String, until: () -> Boolean) {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            Host.pump(5000, until)
        }

        open("https://newsportal.example/watch/999") { ShadowAnalytics.find("api_error") != null }
        assertEquals(R.id.navigation_shows, tab(main))
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        assertEquals("PostQuery", ShadowAnalytics.find("api_error")?.getString("endpoint"))

        val clip = "Committee chair arrives for hearing"
        assertTrue(!Host.describe(main).contains(clip))
        open("https://newsportal.example/wire/committee-chair-1") { Host.describe(main).contains(clip) }
        assertEquals(R.id.navigation_wire, tab(main))
        assertTrue(Host.describe(main), Host.describe(main).contains(clip))

        for (url in listOf("https://newsportal.example/", "https://newsportal.example/show/brief")) {
            open(url) { true }
            assertEquals(R.id.navigation_wire, tab(main))
            assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        }

        open("https://elsewhere.example/page") { Host.visibleFragment(main) is WebViewFragment }
        assertTrue(Host.visibleFragment(main) is WebViewFragment)
    }

    private fun tab(main: Activity) = main.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId
}

/** Plays the Facebook server's part: the SDK hands the deferred app link set here (none by default) to the handler on its own thread. */
@Implements(AppLinkData::class)
class ShadowAppLinks {
    companion object {
        @Volatile var link: String? = null

        @JvmStatic @Implementation
        fun fetchDeferredAppLinkData(context: Context, handler: AppLinkData.CompletionHandler) {
            val data = link?.let { AppLinkData.createFromAlApplinkData(Intent().putExtra("al_applink_data", bundleOf("target_url" to it))) }
            Thread { handler.onDeferredAppLinkDataFetched(data) }.start()
        }
    }
}
