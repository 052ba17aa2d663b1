/*
 * Drives the show page end to end under Robolectric. Each test launches the app and opens a post
 * in the video pager through Pager. It then taps the show title in the first up-next row, which
 * adds ShowDetailsFragment to the page's child fragments, found by its TAG. Refresh is fired
 * through the SwipeRefreshLayout listener read by reflection, and the backend's stats show whether
 * a load really went out. Network and backend errors are switched together to force the
 * lost-connection view, and Pager.changedData restarts the backend on edited data. The last test
 * calls the data source directly through Pages, with no UI.
 */
package com.pelvilor.ui.showdetails

import android.app.Instrumentation
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.network
import com.pelvilor.R
import com.pelvilor.data.NetworkState
import com.pelvilor.data.datasource.showdetails.ShowDetailsDataSource
import com.pelvilor.databinding.FragmentShowDetailsBinding
import com.pelvilor.ui.about.About
import com.pelvilor.ui.videodetails.Pager
import com.pelvilor.ui.videodetails.Pager.page
import com.pelvilor.ui.videodetails.Pager.upNext
import com.pelvilor.ui.videodetails.Pages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShowDetailsTest {

    /** Taps the show title in the metadata row of the playing post; returns the show page's views. */
    private fun openShow(): FragmentShowDetailsBinding {
        // The up-next list's first child is the playing post's own row, whose metadata holds the
        // show title; a missing view fails the test at the !!.
        upNext().getChildAt(0).findViewById<View>(R.id.show_title)!!.performClick()
        // Lets the fragment transaction commit, so the child fragment and its view exist before
        // they are bound.
        Host.pump(500)
        val b = FragmentShowDetailsBinding.bind(page()!!.childFragmentManager.findFragmentByTag(ShowDetailsFragment.TAG)!!.view!!)
        // More than one item is required because row 0 is the show's description text (see the
        // first test), so a count of 1 means no posts yet; the lost-connection branch lets the
        // offline test use this helper too.
        Host.pump(15000) { b.showItemRecyclerView.adapter!!.itemCount > 1 || b.lostConnection.root.visibility == View.VISIBLE }
        return b
    }

    /**
     * Reads SwipeRefreshLayout's private mListener and calls onRefresh, the same callback a
     * finished pull ends in, so no drag has to be simulated; this depends on that library field
     * name.
     */
    private fun refresh(b: FragmentShowDetailsBinding) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(b.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * Robolectric records the resource id a drawable was inflated from, which tells the light and
     * dark back icons apart.
     */
    private fun icon(b: FragmentShowDetailsBinding) = shadowOf(b.toolbarBackButton.drawable).createdFromResId

    /**
     * Null once the show page has been removed, which the closing assertions rely on.
     */
    private fun showScreen() = page()!!.childFragmentManager.findFragmentByTag(ShowDetailsFragment.TAG)

    /** The show pages (and Wire banner posts) the stand-in was asked for since its last reset. */
    private fun asked() = JSONObject(Backend.control("stats")).getJSONObject("operations").optInt("ShowItemsQuery")

    @Test
    fun theShowTitleOpensTheShowsPageWhoseVideosPushIntoThePager() {
        Pager.launch()
        Pager.open()
        val b = openShow()
        // Opening the show page pauses the video underneath it.
        assertFalse(page()!!.playerWrapper!!.playWhenReady)
        assertEquals("The Daily Recount", b.toolbarTitle.text)
        assertEquals(0xFF1B2A41.toInt(), (b.headerImage.background as ColorDrawable).color)
        assertEquals(R.drawable.ic_back_light, icon(b)) // a dark show background
        val list = b.showItemRecyclerView
        // Seven items: the description row at position 0 followed by the show's posts.
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals("The day's news in ten minutes.", (list.getChildAt(0) as TextView).text)

        // Clearing the stats first means the ShowItemsQuery check can only pass if the refresh
        // really asked again.
        Backend.reset()
        refresh(b)
        Host.pump(15000) { Backend.control("stats").contains("ShowItemsQuery") && !b.swipeRefresh.isRefreshing }
        assertTrue(Backend.control("stats").contains("ShowItemsQuery"))
        // Reloading unchanged data keeps the same count, with no rows dropped or doubled.
        assertEquals(7, list.adapter!!.itemCount)

        // A post tapped in the show list moves the pager to it (132) and removes the show page.
        Pager.row(list, "The Daily Recount: Friday").performClick()
        Host.pump(2000)
        assertEquals("132", page()!!.post!!.id)
        assertNull(page()!!.childFragmentManager.findFragmentByTag(ShowDetailsFragment.TAG))
    }

    @Test
    fun aLightShowBackgroundGetsTheDarkBackIcon() {
        Pager.launch()
        Pager.open("Weekend brief: what changed this week")
        val b = openShow()
        // This lighter header color gets the dark back icon, the reverse of the first test.
        assertEquals(0xFFF2E8CF.toInt(), (b.headerImage.background as ColorDrawable).color)
        assertEquals(R.drawable.ic_back_dark, icon(b))
        // Back removes the show page and resumes the playback that opening it had paused.
        b.toolbarBackButton.performClick(); Host.pump(1000)
        assertNull(page()!!.childFragmentManager.findFragmentByTag(ShowDetailsFragment.TAG))
        assertTrue(page()!!.playerWrapper!!.playWhenReady)
    }

    @Test
    fun offlineTheShowPageOffersRetryWhichLoadsItOnceBackOnline() {
        Pager.launch()
        Pager.open()
        // Both are cut, so the show's load fails while the app also sees no network.
        network(false); Pager.backendErrors(true)
        val b = openShow()
        assertEquals(View.VISIBLE, b.lostConnection.root.visibility)
        network(true); Pager.backendErrors(false)
        // Retry has to send the load again; waiting for exactly 7 items shows the full list came
        // back.
        b.lostConnection.buttonRetry.performClick()
        Host.pump(15000) { b.showItemRecyclerView.adapter!!.itemCount == 7 }
        assertTrue(b.lostConnection.root.visibility != View.VISIBLE)
        assertEquals(7, b.showItemRecyclerView.adapter!!.itemCount)
    }

    /** A further page lost offline while the show's posts are shown is loaded once the network is back (pull to refresh works again). */
    @Test
    fun aFurtherPageLostOfflineWithPostsShownIsLoadedOnceBackOnline() {
        Pager.launch()
        Pager.open()
        // Network goes off before the tap, and the stats are cleared so asked() counts only this
        // test's queries.
        network(false)
        Backend.reset()
        // The first page's answer waits until the next page (asked for once the posts show) is set to fail.
        About.held {
            upNext().getChildAt(0).findViewById<View>(R.id.show_title)!!.performClick()
            // Waits only for the screen to resume, not for posts, because the first page's answer
            // is still held back.
            Host.pump(5000) { showScreen()?.isResumed == true }
        }
        // Polls the backend's stats every 20 ms on the wall clock, for at most 10 s, until it has
        // received the first page's request.
        val end = System.currentTimeMillis() + 10000
        while (asked() < 1 && System.currentTimeMillis() < end) Thread.sleep(20)
        // Errors are switched on only after that request arrived, so the first page still succeeds
        // and only the further page fails.
        Pager.backendErrors(true)
        val b = FragmentShowDetailsBinding.bind(showScreen()!!.view!!)
        // The provider is scoped to the fragment, so this is the same ViewModel, and the same
        // networkState, that the fragment observes.
        val state = ViewModelProvider(showScreen()!!).get(ShowDetailsViewModel::class.java).networkState
        Host.pump(15000) { state.value is NetworkState.FAILED }
        // Posts are shown (more than the description row) while pull to refresh is disabled during
        // the failed state.
        assertTrue(b.showItemRecyclerView.adapter!!.itemCount > 1 && !b.swipeRefresh.isEnabled)
        Pager.backendErrors(false)
        // Nothing is tapped or refreshed here: restoring the backend and network alone must bring
        // networkState back to LOADED and re-enable the refresh.
        network(true)
        Host.pump(15000) { state.value == NetworkState.LOADED }
        assertTrue(b.swipeRefresh.isEnabled)
    }

    /** A pull to refresh answered while the app is away (stopped) shows the refreshed posts when the user comes back. */
    @Test
    fun aRefreshAnsweredWhileTheAppIsAwayShowsItsPostsOnReturn() {
        Pager.launch()
        Pager.open()
        val b = openShow()
        Pager.changedData(Pager::sunday) {
            // Keeps the current PagedList so the wait below can recognize a new list by identity.
            val posts = ViewModelProvider(showScreen()!!).get(ShowDetailsViewModel::class.java).posts
            val before = posts.value
            refresh(b)
            // Pauses and stops the activity straight after the refresh starts, so its answer
            // arrives while the app is stopped.
            Instrumentation().run { callActivityOnPause(Pager.main); callActivityOnStop(Pager.main) }
            // A different list with loaded items means the refresh finished while the app was
            // stopped.
            Host.pump(15000) { posts.value !== before && posts.value!!.loadedCount > 0 }
            // Restart, start and resume, in the order Android uses when the user returns.
            Instrumentation().run { callActivityOnRestart(Pager.main); callActivityOnStart(Pager.main); callActivityOnResume(Pager.main) }
            // Eight items: the added Sunday post on top of the seven shown before.
            Host.pump(5000) { b.showItemRecyclerView.adapter!!.itemCount == 8 }
            assertEquals(8, b.showItemRecyclerView.adapter!!.itemCount)
            // row scrolls to the Sunday post and throws if no row shows it.
            Pager.row(b.showItemRecyclerView, "The Daily Recount: Sunday")
        }
    }

    /** A tap on a row whose post a refresh is removing (no position until the next layout) opens nothing. */
    @Test
    fun aTapOnARowARefreshIsRemovingOpensNothing() {
        Pager.launch()
        Pager.open()
        val b = openShow()
        // The Friday row's ViewHolder, taken before the data changes.
        val row = b.showItemRecyclerView.run { getChildViewHolder(Pager.row(this, "The Daily Recount: Friday")) }
        // The backend restarts without post 132, so the refresh removes the held row's post.
        Pager.changedData({ data -> data.getJSONArray("posts").run { remove((0 until length()).first { getJSONObject(it).getString("id") == "132" }) } }) {
            refresh(b)
            // Only tasks already due run, so the removal reaches the list but its next layout, at the next frame, does not.
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + 15000
            // Idles the paused main looper in steps until the holder loses its adapter position,
            // bounded at 15 s.
            while (row.adapterPosition != RecyclerView.NO_POSITION && System.currentTimeMillis() < end) { Thread.sleep(10); looper.idle() }
            assertEquals(RecyclerView.NO_POSITION, row.adapterPosition)
            // A tap on the row that has lost its position must open nothing: the pager stays on
            // 140 and the list drops to 6 items.
            row.itemView.performClick()
            Host.pump(1500)
            assertEquals("140", page()!!.post!!.id)
            assertEquals(6, b.showItemRecyclerView.adapter!!.itemCount)
        }
    }

    @Test
    fun showItemsComeThirtyAPageAndAFailedPageIsRetried() {
        // Only the backend is started; no activity is needed for this data-source check.
        Backend.start()
        // Builds the data source for "capitol" directly, bypassing the fragment.
        val source = ShowDetailsDataSource("capitol")
        // Expects these 13 ids, in descending order, as the first page; the second page is then
        // forced to fail and loaded again through source.retry().
        Pages(source).checkFailedPageRetried(listOf("137", "135", "130", "127", "124", "121", "120", "116", "114", "110", "108", "104", "102"), source.networkState) { source.retry() }
    }
}
