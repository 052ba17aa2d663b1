/*
 * Covers the tag screen opened from a tag in the playing post's metadata row. The tests check its
 * list, how a tapped post or the close button removes it, pull to refresh, the lost-connection
 * view and retry, and a refresh that brings a newer post. They also check that the screen survives
 * a rebuild of its view, and the paging of the tag data source. TagPostsFragment is found by its
 * TAG among the page's child fragments, and refresh is fired through SwipeRefreshLayout's listener
 * read by reflection. Backend.reset together with the TagItemsQuery entry in the stats shows
 * whether a request really went out.
 */
package com.pelvilor.ui.videodetails.tagposts

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.network
import com.pelvilor.data.datasource.tagsposts.TagsPostsDataSource
import com.pelvilor.data.model.Tag
import com.pelvilor.databinding.FragmentTagPostsBinding
import com.pelvilor.ui.about.About
import com.pelvilor.ui.videodetails.Pager
import com.pelvilor.ui.videodetails.Pager.page
import com.pelvilor.ui.videodetails.Pager.upNext
import com.pelvilor.ui.videodetails.Pages
import com.pelvilor.ui.views.TagView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TagPostsTest {

    /**
     * Null whenever the tag screen is closed.
     */
    private fun tagScreen() = page()!!.childFragmentManager.findFragmentByTag(TagPostsFragment.TAG)

    /** Taps the playing post's first tag ("Elections" for 140); returns the tag screen's views. */
    private fun openTag(): FragmentTagPostsBinding {
        Host.all<TagView>(upNext().getChildAt(0)).first().performClick()
        Host.pump(500)
        val b = FragmentTagPostsBinding.bind(tagScreen()!!.view!!)
        // Waits for at least one post; every row here is a post, as the title lookups below show.
        Host.pump(15000) { b.postsRecyclerView.adapter!!.itemCount > 0 }
        return b
    }

    /**
     * The same reflective call of the private refresh listener that a finished pull ends in.
     */
    private fun refresh(b: FragmentTagPostsBinding) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(b.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun aTagListsItsPostsWhichPushIntoThePagerOrCloseWhenPlaying() {
        Pager.launch()
        Pager.open()
        var b = openTag()
        assertEquals("Elections", b.tagName.text)
        // Ten posts carry the Elections tag.
        assertEquals(10, b.postsRecyclerView.adapter!!.itemCount)
        // Tapping the post already playing (140) only closes the screen.
        Pager.row(b.postsRecyclerView, "The Daily Recount: Saturday").performClick(); Host.pump(1500)
        assertNull(tagScreen())
        assertEquals("140", page()!!.post!!.id)

        b = openTag()
        // The close button removes the screen.
        b.closeButton.performClick(); Host.pump(1500)
        assertNull(tagScreen())

        b = openTag()
        // Another post moves the page to it and closes the screen.
        Pager.row(b.postsRecyclerView, "Who counts the votes?").performClick(); Host.pump(2000)
        assertEquals("139", page()!!.post!!.id)
        assertNull(tagScreen())
    }

    @Test
    fun pullToRefreshReloadsAndOfflineTheLostConnectionViewRetries() {
        Pager.launch()
        Pager.open()
        val b = openTag()
        // Stats are cleared so the check below needs a fresh TagItemsQuery.
        Backend.reset()
        refresh(b)
        Host.pump(15000) { Backend.control("stats").contains("TagItemsQuery") && !b.swipeRefresh.isRefreshing }
        assertTrue(Backend.control("stats").contains("TagItemsQuery"))

        // Both are cut so that the next refresh fails.
        network(false); Pager.backendErrors(true)
        // The failed answer comes after the emptied list is shown, as over a real network.
        About.held {
            refresh(b)
            // The refresh empties the list before loading, and this wait proves the empty list is
            // shown before the failure arrives.
            Host.pump(5000) { b.postsRecyclerView.adapter!!.itemCount == 0 }
        }
        Host.pump(15000) { b.lostConnection.root.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, b.lostConnection.root.visibility)
        network(true); Pager.backendErrors(false)
        // Stats are cleared again so the retry must send its own query; the view then goes GONE
        // and all 10 posts return.
        Backend.reset()
        b.lostConnection.buttonRetry.performClick()
        Host.pump(15000) { Backend.control("stats").contains("TagItemsQuery") && b.lostConnection.root.visibility == View.GONE }
        assertEquals(View.GONE, b.lostConnection.root.visibility)
        assertEquals(10, b.postsRecyclerView.adapter!!.itemCount)
    }

    /** A refresh that brings a newer post shows it in the top row, and each row its own post. */
    @Test
    fun aRefreshWithANewerPostShowsItAtTheTop() {
        Pager.launch()
        Pager.open()
        val b = openTag()
        // Titles of the rows currently laid out, top to bottom; a row without R.id.title fails at
        // the !!.
        val titles = { (0 until b.postsRecyclerView.childCount).map { b.postsRecyclerView.getChildAt(it).findViewById<TextView>(R.id.title)!!.text.toString() } }
        Pager.changedData(Pager::sunday) {
            refresh(b)
            // Eleven items once Sunday's post has been added.
            Host.pump(15000) { b.postsRecyclerView.adapter!!.itemCount == 11 && !b.swipeRefresh.isRefreshing }
            b.postsRecyclerView.scrollToPosition(0) // the list keeps its top row in place when a post comes in above it
            Host.pump(2000) { titles().firstOrNull() == "The Daily Recount: Sunday" }
            // Sunday first, then the older posts in order, each row bound to its own post.
            assertEquals(listOf("The Daily Recount: Sunday", "The Daily Recount: Saturday", "Who counts the votes?"), titles().take(3))
        }
    }

    /** The tag screen's view made again (the page's rotation) shows the posts already loaded, without asking for them again. */
    @Test
    fun aRecreatedTagScreenKeepsItsPostsWithoutAskingAgain() {
        Pager.launch()
        Pager.open()
        openTag()
        // Stats are cleared, then a round trip of rotations rebuilds the tag screen's view.
        Backend.reset()
        Pager.rotate("+land")
        Pager.rotate("+port")
        // Binds again because the earlier binding refers to views that were replaced.
        val b = FragmentTagPostsBinding.bind(tagScreen()!!.view!!)
        Host.pump(15000) { b.postsRecyclerView.adapter!!.itemCount == 10 }
        assertEquals(10, b.postsRecyclerView.adapter!!.itemCount)
        // No TagItemsQuery, so the posts came from what was kept rather than a new request; the
        // stats text serves as the failure message.
        assertFalse(Backend.control("stats"), Backend.control("stats").contains("TagItemsQuery"))
    }

    @Test
    fun tagPostsComeThirtyAPageAndAFailedPageIsRetried() {
        Backend.start()
        // Builds the source for the Congress tag directly, with the flag passed as false.
        val source = TagsPostsDataSource(Tag("Congress", false))
        // Expects these 11 ids as the first page, then a second page that fails and is retried.
        Pages(source).checkFailedPageRetried(listOf("132", "129", "127", "121", "118", "114", "108", "107", "105", "103", "102"), source.networkState) { source.retry() }
    }
}
