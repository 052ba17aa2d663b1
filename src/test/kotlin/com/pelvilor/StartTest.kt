package com.pelvilor

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvilor.data.datasource.home.HomeDataSource
import com.pelvilor.data.model.Post
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.about.About
import com.pelvilor.ui.splash.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/** Ends the stand-in, whichever test started it in this JVM. */
fun backendDown() {
    Backend.stop()
    ProcessHandle.current().descendants().filter { it.info().commandLine().orElse("").contains("backend.py") }
        .forEach { it.destroy(); it.onExit().get() }
}

fun connectivity() =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

/** The device's network lost or back, as the system tells a running app. */
fun network(up: Boolean) {
    connectivity().networkCallbacks.forEach { if (up) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1)) }
    Host.pump(100)
}

fun MainActivity.selectTab(id: Int) {
    findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = id
    Host.pump(500)
}

fun MainActivity.list(): RecyclerView = Host.find(Host.visibleFragment(this)!!.requireView())!!

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @Test
    fun startOpensMainWithTheHomepageTheShowsTabShows() {
        Backend.start()
        HomeDataSource.initialUsed = false // as in a fresh process
        val main = Host.launch() as MainActivity
        val home = main.intent.getParcelableArrayListExtra<Post>(MainActivity.INITIAL_HOME_PARAM)!!
        assertEquals(30, home.size)
        assertEquals("140", home[0].id)
        // Were the list to fetch, it would get errors: what it shows is the splash's page.
        Backend.control("errors", """{"on":true}""")
        main.selectTab(R.id.navigation_shows)
        Host.pump { home[0].title!! in Host.describe(main) }
        assertTrue(Host.describe(main), home[0].title!! in Host.describe(main) && home[1].title!! in Host.describe(main))
    }

    @Test
    fun startWithoutTheBackendStillOpensMainWithTheLostConnectionView() {
        backendDown()
        connectivity().setActiveNetworkInfo(null) // no network at the start
        val main = Host.launch()
        assertTrue(main is MainActivity)
        assertNull(main.intent.getParcelableArrayListExtra<Post>(MainActivity.INITIAL_HOME_PARAM))
        (main as MainActivity).selectTab(R.id.navigation_shows)
        val retry = { Host.visibleFragment(main)!!.requireView().findViewById<View>(R.id.button_retry) }
        Host.pump { retry()?.isShown == true }
        assertTrue(retry()!!.isShown)
    }

    /** A failed homepage fetch opens Main once, though both the failure and its (null) data tell the splash to go on. */
    @Test
    fun aFailedHomepageOpensMainOnce() {
        Backend.start()
        Backend.control("errors", """{"on":true}""")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Host.launcherIntent()).setup().get()
        Host.pump { shadowOf(splash).peekNextStartedActivity() != null }
        Host.pump(1000)
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(MainActivity::class.java.name), started)
    }

    /** A splash left before its 2 s timeout (it keeps no history) opens nothing once the time is up. */
    @Test
    fun aSplashLeftBeforeItsTimeoutOpensNothing() {
        Backend.start()
        About.held {
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Host.launcherIntent()).setup()
            splash.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertNull(shadowOf(splash.get()).nextStartedActivity)
        }
    }
}
