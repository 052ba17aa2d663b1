/*
 * Tests the app's connectivity handling by stopping or starting the local backend and sending
 * network lost or available callbacks through the shadowed ConnectivityManager. startOffline stops
 * the backend and reports a disconnected Wi-Fi network before launching MainActivity, so the first
 * loads fail. The tests check the lost-connection child fragment in the Wire and Shows tabs. They
 * check the app-wide connectivity state across two networks. They also follow the Wire view
 * model's network state through a failed poll and the network's return.
 */
package com.pelvilor.data

import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.backendDown
import com.pelvilor.connectivity
import com.pelvilor.network
import com.pelvilor.R
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.home.HomeFragment
import com.pelvilor.ui.lostconnection.LostConnectionFragment
import com.pelvilor.ui.wire.WireFragment
import com.pelvilor.ui.wire.WireViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ConnectivityTest {
    /** The network goes (the stand-in stops answering) or comes back (it answers again), as the system reports it. */
    private fun online(up: Boolean) {
        // The backend changes before the callbacks go out. A reload started by onAvailable then
        // finds the backend answering, and onLost comes only after it has stopped answering.
        if (up) Backend.start() else backendDown()
        network(up)
    }

    private fun startOffline(): MainActivity {
        backendDown()
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        return Host.launch() as MainActivity
    }

    /**
     * The lost-connection view is a child fragment of the tab, found by its TAG. The result is
     * null when the tab or that child is absent.
     */
    private fun lostConnection(tab: Fragment?) = tab?.childFragmentManager?.findFragmentByTag(LostConnectionFragment.TAG)

    /** Without a network the Wire shows the lost-connection view; when the network returns it loads the clips. */
    @Test
    fun wireLoadsWhenTheNetworkReturns() {
        val main = startOffline()
        // The tab is looked up again on each call, since it may not exist yet when the lambda is
        // created.
        val wire = { main.supportFragmentManager.findFragmentByTag(WireFragment::class.java.name) }
        Host.pump(5000) { lostConnection(wire())?.isVisible == true }
        assertTrue(lostConnection(wire())?.isVisible == true)

        online(true)
        Host.pump(5000) { Host.describe(main).contains("Storm surge at the pier") }
        assertTrue(Host.describe(main), Host.describe(main).contains("Storm surge at the pier"))
        // Once the clips load, the lost-connection fragment is removed, not just hidden.
        assertNull(lostConnection(wire()))
    }

    /** The state follows the internet networks the system reports: available while any is up. */
    @Test
    fun stateFollowsTheNetworks() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val wifi = ShadowNetwork.newInstance(1)
        val other = ShadowNetwork.newInstance(2)
        // Idles the main looper first, so posted state updates have landed before the value is
        // read.
        val state = { ShadowLooper.idleMainLooper(); ConnectivityManager.liveConnectivityState.value }
        val callbacks = connectivity().networkCallbacks
        // Trace: wifi up, other up, wifi lost. other is still up, so the state is AVAILABLE.
        // Losing other leaves none, so UNAVAILABLE. wifi's return gives AVAILABLE again.
        callbacks.forEach { it.onAvailable(wifi); it.onAvailable(other); it.onLost(wifi) }
        assertEquals(ConnectivityState.AVAILABLE, state())
        callbacks.forEach { it.onLost(other) }
        assertEquals(ConnectivityState.UNAVAILABLE, state())
        callbacks.forEach { it.onAvailable(wifi) }
        assertEquals(ConnectivityState.AVAILABLE, state())
    }

    /** An empty Shows list lost to the network: Retry does nothing while offline and reloads once it is back. */
    @Test
    fun showsRetryReloadsOnceOnline() {
        val main = startOffline()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_shows
        val home = { main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name) }
        Host.pump(5000) { lostConnection(home())?.isVisible == true }
        val retry = lostConnection(home())!!.view!!.findViewById<View>(R.id.button_retry)!!
        retry.performClick()
        Host.pump(500)
        // While offline, Retry leaves the lost-connection view in place.
        assertNotNull(lostConnection(home()))

        online(true)
        // The same Retry view, kept from before, reloads now that the backend answers and the
        // network is reported back.
        retry.performClick()
        Host.pump(5000) { Host.describe(main).contains("The Daily Recount: Saturday") }
        assertTrue(Host.describe(main), Host.describe(main).contains("The Daily Recount: Saturday"))
        assertNull(lostConnection(home()))
    }

    /** A Wire list already shown: the failed poll tells of trouble connecting, and the network's return polls again. */
    @Test
    fun troubleConnectingWhileClipsAreShown() {
        Backend.start()
        val main = Host.launch() as MainActivity
        Host.pump(5000) { Host.describe(main).contains("Storm surge at the pier") }
        val message = main.getString(R.string.text_trouble_connecting)
        val shown = { Host.all<TextView>(main.window.decorView).any { it.text.toString() == message } }

        val wire = main.supportFragmentManager.findFragmentByTag(WireFragment::class.java.name)!!
        // ViewModelProvider with the fragment as owner returns the view model instance that
        // fragment already holds, so this observes the Wire's own state.
        val state = ViewModelProvider(wire).get(WireViewModel::class.java).networkState

        online(false)
        // Up to the next poll (every 20 s).
        repeat(60) { if (state.value !is NetworkState.FAILED) { shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1)); Thread.sleep(50) } }
        Host.pump(5000, shown)
        // On failure, the message shows both the Wire state and the app-wide connectivity state.
        assertTrue("${state.value} ${ConnectivityManager.liveConnectivityState.value}", shown())

        online(true)
        // The network's return alone triggers the new poll that reaches LOADED.
        Host.pump(5000) { state.value == NetworkState.LOADED }
        assertEquals(NetworkState.LOADED, state.value)
        assertNull(lostConnection(wire))
    }
}
