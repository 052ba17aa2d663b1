/*
 * Tests of the Shows tab, covering muted previews, paging, pull to refresh and opening a post.
 * They also cover HomeDataSource's day headers and paging keys, the offline snackbar, a refresh
 * that lands while the user is away, a tap on a row being removed, loader-row notifications, and
 * the lost-connection overlay. Most tests start Backend and launch MainActivity, then wait with
 * Host.pump on a condition instead of a fixed time. pull() sends a finger-like drag to the
 * SwipeRefreshLayout. showsFeed() waits for the first page, and retitled() runs a block while
 * Pager serves changed data.
 */
package com.pelvilor.ui.home

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PageKeyedDataSource
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.backendDown
import com.pelvilor.connectivity
import com.pelvilor.data.NetworkState
import com.pelvilor.data.datasource.home.HomeDataSource
import com.pelvilor.data.model.Post
import com.pelvilor.list
import com.pelvilor.network
import com.pelvilor.player.RecountPlayer
import com.pelvilor.selectTab
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.about.About
import com.pelvilor.ui.common.StickyItem
import com.pelvilor.ui.lostconnection.LostConnectionFragment
import com.pelvilor.ui.videodetails.Pager
import com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShowsFeedTest {

    private fun MainActivity.adapter() = list().adapter as HomePostsAdapter

    /**
     * Twenty 2000 px scrolls, each followed by 200 ms, so page loads triggered by scrolling can
     * finish between them.
     */
    private fun MainActivity.scrollToEnd() = repeat(20) { list().scrollBy(0, 2000); Host.pump(200) }

    /** A pull down on the list, as a finger does it. */
    private fun pull(view: View) {
        // The down time stays the same for the whole gesture while each event's time moves on, as
        // in one real touch sequence.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Int) = view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.width / 2f, y.toFloat(), 0))
        send(MotionEvent.ACTION_DOWN, 10)
        // 25 moves, 40 px apart, drag the finger from y 10 down to y 1000.
        for (y in 40..1000 step 40) send(MotionEvent.ACTION_MOVE, y)
        send(MotionEvent.ACTION_UP, 1000)
        // The list refreshes when the spinner's animation ends, which drawn frames tell it here.
        val end = View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
        // Every view with a running animation is told that it ended, which sets off the refresh.
        Host.tree(view).filter { it.animation != null }.forEach { end.invoke(it) }
    }

    @Test
    fun showsFeedPreviewsPagesRefreshesAndOpensAPost() {
        Backend.start()
        val main = Host.launch() as MainActivity
        main.selectTab(R.id.navigation_shows)
        // Position 1, not 0: row 0 is the day header, because addHeaders puts a header before the
        // day's first post.
        val first = { main.list().findViewHolderForAdapterPosition(1) as HomePostsAdapter.HomePostViewHolder }
        Host.pump { first().viewBinding.recountPlayer.player != null }
        val player = RecountPlayer.getInstance(main)
        assertEquals(first().currentVideoURL, player.currentTag)
        // The preview plays its own row's video with volume 0.
        assertTrue(player.playWhenReady && player.audioComponent!!.volume == 0f)
        main.scrollToEnd()
        // 46 rows are 40 posts plus 6 day headers, with no loader row after the last post.
        Host.pump { main.adapter().itemCount == 46 }
        // 40 posts under 6 day headers, the last at the bottom with no loader row after it
        assertEquals(46, main.adapter().itemCount)
        assertTrue(Host.describe(main).trimEnd().endsWith("Markets open flat ahead of jobs report"))
        main.selectTab(R.id.navigation_shows)
        // Selecting Shows again while on it takes the list back to the top, where row 0 is laid
        // out.
        Host.pump { main.list().findViewHolderForAdapterPosition(0) != null }
        // The stats are reset before the pull, so HomepageQuery found in them afterwards comes
        // from the refresh.
        Backend.reset()
        val swipe = Host.find<SwipeRefreshLayout>(Host.visibleFragment(main)!!.requireView())!!
        pull(swipe)
        Host.pump { "HomepageQuery" in Backend.control("stats") && !swipe.isRefreshing }
        assertTrue("HomepageQuery" in Backend.control("stats") && !swipe.isRefreshing)
        Host.pump { first().viewBinding.recountPlayer.player != null }
        val previewing = first()
        main.selectTab(R.id.navigation_about)
        // Leaving the tab takes the player off the previewing row and pauses playback.
        assertTrue(previewing.viewBinding.recountPlayer.player == null && !player.playWhenReady)
        main.selectTab(R.id.navigation_shows)
        first().itemView.performClick()
        Host.pump(1000)
        val details = Host.visibleFragment(main) as VideoDetailsViewPagerFragment
        // The first post row is post 140, the newest one, as the paging test's first page also
        // shows.
        assertEquals("140", details.requireArguments().getParcelable<Post>("arg_start_post")!!.id)
    }

    /**
     * GregorianCalendar months count from 0, so 4 is May 2024. The time is in seconds in the
     * default time zone.
     */
    private fun post(id: String, day: Int, hour: Int) =
        Post(id, null, null, null, null, (java.util.GregorianCalendar(2024, 4, day, hour, 0).timeInMillis / 1000).toInt(),
            null, null, id, null, null, null)

    /**
     * Posts are shown by id and headers by title. Any other item type fails the cast.
     */
    private fun rows(items: List<StickyItem>) =
        items.joinToString(" ") { (it as? HomePostStickyItem)?.post?.id ?: (it as HomePostHeaderStickyItem).title }

    @Test
    fun dateHeadersOpenEachDayOnceAcrossPages() {
        val zone = TimeZone.getDefault()
        // UTC keeps each hour on its own day. Otherwise a zone offset could move 20:00 or 08:00
        // across midnight and change the headers. The finally block restores the previous zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            val source = HomeDataSource()
            // a and b share 6 May and get one Monday header. c on 5 May gets a Sunday header.
            assertEquals("MONDAY \\ 05.06.2024 a b SUNDAY \\ 05.05.2024 c",
                rows(source.addHeaders(arrayListOf(post("a", 6, 20), post("b", 6, 8), post("c", 5, 20)))))
            // d is on the same day as the previous call's last post, so no header is repeated. The
            // source remembers the last day between calls.
            assertEquals("d", rows(source.addHeaders(arrayListOf(post("d", 5, 12)))))
            assertEquals("e SATURDAY \\ 05.04.2024 f", rows(source.addHeaders(arrayListOf(post("e", 5, 8), post("f", 4, 20)))))
            // After invalidate, the remembered day is cleared, so g on 4 May gets a Saturday
            // header even though f was also on that day.
            source.invalidate()
            assertEquals("SATURDAY \\ 05.04.2024 g", rows(source.addHeaders(arrayListOf(post("g", 4, 12)))))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * Sums a page up as count, first and last post id, and next key. first() throws on a page with
     * no posts.
     */
    private fun page(data: List<StickyItem>, next: Int?) =
        data.mapNotNull { (it as? HomePostStickyItem)?.post?.id }.run { "$size ${first()}..${last()} next $next" }

    @Test
    fun pagesFollowOnEvery30PostsAndAnEmptyPageEndsTheList() {
        Backend.start()
        val source = HomeDataSource()
        var state: NetworkState? = null
        source.networkState.observeForever { state = it }
        val pages = mutableListOf<String>()
        // 60 is requested but the page holds 30. Only the three-argument onResult records a page.
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(60, false), object : PageKeyedDataSource.LoadInitialCallback<Int, StickyItem>() {
            override fun onResult(data: List<StickyItem>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) = Unit
            override fun onResult(data: List<StickyItem>, previousPageKey: Int?, nextPageKey: Int?) { pages += page(data, nextPageKey) }
        })
        val after = object : PageKeyedDataSource.LoadCallback<Int, StickyItem>() {
            override fun onResult(data: List<StickyItem>, adjacentPageKey: Int?) { pages += page(data, adjacentPageKey) }
        }
        Host.pump { pages.size == 1 }
        source.loadAfter(PageKeyedDataSource.LoadParams(1, 30), after)
        Host.pump { pages.size == 2 }
        source.loadAfter(PageKeyedDataSource.LoadParams(2, 30), after)
        // The key-2 page is empty: instead of a result, the state turns FAILED with
        // EMPTY_DATA_MESSAGE.
        Host.pump { state is NetworkState.FAILED }
        // A short wait lets any late result arrive, so a third page would show up in pages.
        Host.pump(200)
        assertEquals(listOf("30 140..111 next 1", "10 110..101 next 2"), pages)
        assertEquals(HomeDataSource.EMPTY_DATA_MESSAGE, (state as NetworkState.FAILED).exception.message)
    }

    @Test
    fun aPageLostToTheNetworkIsToldAboveTheNavigationAndLoadsWhenItIsBack() {
        val main = showsFeed()
        // The next page fails offline: the posts stay, a snackbar above the navigation tells it; it loads once back.
        backendDown()
        network(up = false)
        main.list().scrollBy(0, 5000)
        val snackbar = { Host.all<Snackbar.SnackbarLayout>(main.findViewById(R.id.snackContainer)!!).firstOrNull() }
        Host.pump { snackbar() != null }
        // Lets the snackbar settle before its position is measured.
        Host.pump(500)
        assertEquals(main.getString(R.string.text_trouble_connecting), Host.find<TextView>(snackbar()!!)!!.text)
        val nav = IntArray(2).also { main.findViewById<View>(R.id.bottom_nav)!!.getLocationInWindow(it) }[1]
        val bar = IntArray(2).also { snackbar()!!.getLocationInWindow(it) }[1] + snackbar()!!.height
        // The snackbar's bottom edge in window coordinates must not go below the navigation's top
        // edge.
        assertTrue("snackbar bottom $bar, navigation top $nav", bar <= nav)
        Backend.start()
        network(up = true)
        main.scrollToEnd()
        Host.pump { Host.describe(main).trimEnd().endsWith("Markets open flat ahead of jobs report") }
        assertTrue(Host.describe(main).trimEnd().endsWith("Markets open flat ahead of jobs report"))
    }

    /** The app started on the stand-in, with the Shows tab's first page shown. */
    private fun showsFeed(): MainActivity {
        Backend.start()
        val main = Host.launch() as MainActivity
        main.selectTab(R.id.navigation_shows)
        Host.pump { main.adapter().itemCount > 30 }
        return main
    }

    /** The stand-in on a copy of its data with post [id] retitled [title], for the time of [block]. */
    private fun retitled(id: String, title: String, block: () -> Unit) = Pager.changedData({ data ->
        data.getJSONArray("posts").let { posts -> (0 until posts.length()).map(posts::getJSONObject).first { it.getString("id") == id }.put("title", title) }
    }, block)

    /** A pull to refresh that loads while the user is away shows the new posts on the return. */
    @Test
    fun aRefreshLoadedWhileAwayShowsTheNewPostsOnReturn() {
        val main = showsFeed()
        val posts = ViewModelProvider(Host.visibleFragment(main)!!).get(HomeViewModel::class.java).posts
        // Kept for an identity check: the refreshed data is a new list, not this one.
        val shown = posts.value
        retitled("140", "Retitled after the refresh") {
            pull(Host.find<SwipeRefreshLayout>(Host.visibleFragment(main)!!.requireView())!!)
            // Waits while away until the posts hold a different list with posts loaded. The new
            // title must then appear after the return.
            About.leaveAndReturn(main) { Host.pump(5000) { posts.value.let { it !== shown && it!!.loadedCount > 0 } } }
            Host.pump(5000) { "Retitled after the refresh" in Host.describe(main) }
            assertTrue(Host.describe(main), "Retitled after the refresh" in Host.describe(main))
        }
    }

    /** A tap on a row that a refresh is taking out (fading away, no adapter position) opens nothing. */
    @Test
    fun aTapOnARowTheRefreshTakesOutOpensNothing() {
        val main = showsFeed()
        val old = main.list().findViewHolderForAdapterPosition(1)!!
        retitled("140", "Retitled after the refresh") {
            pull(Host.find<SwipeRefreshLayout>(Host.visibleFragment(main)!!.requireView())!!)
            // Waits until the old row is still attached to the list but has lost its adapter
            // position, as when it is being removed.
            Host.pump(5000) { old.itemView.parent != null && old.adapterPosition == RecyclerView.NO_POSITION }
            assertTrue(old.itemView.parent != null && old.adapterPosition == RecyclerView.NO_POSITION)
            old.itemView.performClick()
            Host.pump(500)
            assertFalse(Host.visibleFragment(main) is VideoDetailsViewPagerFragment)
        }
    }

    /** The loader row below the posts is told to the list as inserted and removed, as the item count changes. */
    @Test
    fun theLoaderRowIsInsertedAndRemovedAsTheNextPagesLoad() {
        Backend.start()
        HomeDataSource.initialUsed = false // as in a fresh process: the first page is the splash's
        val main = Host.launch() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_shows
        // Running pending transactions now makes HomeFragment and its list exist before the
        // adapter is read.
        val fragments = main.supportFragmentManager.apply { executePendingTransactions() }
        val adapter = fragments.findFragmentByTag(HomeFragment::class.java.name)!!.requireView()
            .findViewById<RecyclerView>(R.id.posts_recycler_view)!!.adapter as HomePostsAdapter
        // Tracks the count that the notifications have announced so far. check() adds the change
        // and compares it with the real count. After a mismatch it syncs again, so one mismatch is
        // recorded once.
        var told = adapter.itemCount
        val wrong = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            fun check(what: String, change: Int) {
                told += change
                if (told != adapter.itemCount) wrong += "$what: told $told, has ${adapter.itemCount}"
                told = adapter.itemCount
            }
            override fun onItemRangeInserted(start: Int, count: Int) = check("inserted", count)
            override fun onItemRangeRemoved(start: Int, count: Int) = check("removed", -count)
            override fun onItemRangeChanged(start: Int, count: Int) = check("changed", 0)
            // A full change announces no count, so the tracker only syncs.
            override fun onChanged() { told = adapter.itemCount }
        })
        // The loader row is the last item, with the footer view type.
        val loaderRow = { adapter.itemCount > 0 && adapter.getItemViewType(adapter.itemCount - 1) == HomePostFooterStickyItem.type.ordinal }
        // The next page is asked for at once; held, it stays out and the loader row shows below the posts.
        About.held { Host.pump { loaderRow() }; assertTrue(loaderRow()) }
        main.scrollToEnd()
        Host.pump { adapter.itemCount == 46 }
        // After all pages, the row count matches the full feed, and no notification disagreed with
        // the count.
        assertEquals(46, adapter.itemCount)
        assertEquals(emptyList<String>(), wrong)
    }

    /** The Shows view rebuilt while its first load is out (detached and attached again) tells a failure once. */
    @Test
    fun aRebuiltShowsViewTellsTheLostConnectionOnce() {
        backendDown()
        // With no backend and no active network, the first load fails.
        connectivity().setActiveNetworkInfo(null)
        val main = Host.launch() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_shows
        val fragments = main.supportFragmentManager.apply { executePendingTransactions() }
        val home = fragments.findFragmentByTag(HomeFragment::class.java.name)!!
        // Detaching and attaching again rebuilds the fragment's view while the first load is still
        // out.
        fragments.beginTransaction().detach(home).commitNow()
        fragments.beginTransaction().attach(home).commitNow()
        val overlays = { home.childFragmentManager.fragments.count { it is LostConnectionFragment } }
        Host.pump { overlays() > 0 }
        // Gives a second overlay up to 3000 ms to appear. Exactly one must be shown.
        Host.pump(3000) { overlays() > 1 }
        assertEquals(1, overlays())
    }
}
