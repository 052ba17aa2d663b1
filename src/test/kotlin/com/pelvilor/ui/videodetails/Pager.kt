package com.pelvilor.ui.videodetails

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.Player
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.backendDown
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.player.ProgressUpdateListener
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.home.HomeFragment
import com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment
import com.pelvilor.utils.DoubleTapHelper
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.Socket

/** The video pager as these tests reach it: from the app's start, through the Shows list. */
internal object Pager {
    lateinit var main: MainActivity

    val prefs get() = UserPreferencesManager(RuntimeEnvironment.getApplication())

    fun launch(): MainActivity {
        Backend.start()
        // Its last-click time is static and outlives the previous test's clock.
        DoubleTapHelper.startClickDelay()
        main = Host.launch() as MainActivity
        return main
    }

    /** Selects the Shows tab, scrolls to the post titled [title] and taps it; waits for its up-next load and its opening. */
    fun open(title: String = "The Daily Recount: Saturday"): VideoDetailsFragment {
        main.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_shows
        Host.pump(15000) { (Host.visibleFragment(main) as? HomeFragment)?.view?.let { Host.find<RecyclerView>(it) }?.childCount ?: 0 > 1 }
        row(Host.find(Host.visibleFragment(main)!!.view!!)!!, title).performClick()
        Host.pump(15000) { page()?.videoDetailsViewModel?.networkState?.value?.let { it !is com.pelvilor.data.NetworkState.LOADING } == true }
        Host.pump(3000) { page()?.isOpening == false } // the opening animation
        return page()!!
    }

    /** The row of [list] showing [title], scrolling down to it. */
    fun row(list: RecyclerView, title: String): View {
        fun shown() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> Host.all<TextView>(r).any { it.text == title } }
        repeat(60) {
            shown()?.let { return it }
            list.scrollBy(0, list.height / 2)
            Host.pump(1000) { shown() != null }
        }
        error("no row \"$title\"")
    }

    fun pager() = main.supportFragmentManager.findFragmentByTag(VideoDetailsViewPagerFragment::class.java.name) as VideoDetailsViewPagerFragment?
    fun viewPager() = pager()!!.view!!.findViewById<ViewPager>(R.id.view_pager)!!
    fun page() = pager()?.getCurrentPageFragment()
    fun control(id: Int) = page()!!.viewBinding!!.recountPlayer.findViewById<View>(id)!!
    fun upNext() = page()!!.viewBinding!!.upNextContainer.upNextRecyclerView

    /** Content start / end as the player reports them to the app's observer, without waiting out the media. */
    fun playerReports(state: Int) = page()!!.playerWrapper!!.recountPlayerObserver.onPlayerStateChanged(true, state)
    fun started() = playerReports(Player.STATE_READY)

    fun progress(ms: Long) = (page()!!.viewBinding!!.recountPlayer.recountPlayerControl as ProgressUpdateListener).onProgressUpdate(ms, 0)

    /** A tap sequence or drag on [v]: (x, y) points, one event each, DOWN first and UP last. */
    fun touch(v: View, vararg points: Pair<Float, Float>, action: (Int) -> Int = { i -> if (i == 0) 0 else if (i == points.size - 1) 1 else 2 }) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) -> v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40L, action(i), x, y, 0)) }
    }

    fun doubleTap(v: View, x: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(0, 1, 0, 1).forEachIndexed { i, a -> v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50L, a, x, v.height / 2f, 0)) }
    }

    /** Turns the device to [qualifier] ("+land"/"+port") as Android does for an activity that handles rotation itself. */
    fun rotate(qualifier: String) {
        RuntimeEnvironment.setQualifiers(qualifier)
        val app = RuntimeEnvironment.getApplication()
        val config = Configuration(app.resources.configuration)
        main.resources.updateConfiguration(config, app.resources.displayMetrics)
        main.onConfigurationChanged(config)
        Host.pump(1500)
    }

    /** Draws frames so scrolls that end on a frame (the pager's settle) finish. */
    fun frames(n: Int = 30) = repeat(n) {
        Host.pump(20)
        val v = main.window.decorView
        v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
    }

    fun backendErrors(on: Boolean) = Backend.control("errors", "{\"on\":$on}")

    /** Runs [block] against the stand-in restarted on a copy of its data that [change] edits, as the backend's data moves on. */
    fun changedData(change: (JSONObject) -> Unit, block: () -> Unit) {
        backendDown()
        val data = JSONObject(File("stubs/data.json").readText()).also(change)
        val file = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        ProcessBuilder("python3", File("stubs/backend.py").absolutePath, "--port", "8765", "--data", file.path).inheritIO().start()
        Host.pump(10000) { runCatching { Socket("127.0.0.1", 8765).close() }.isSuccess }
        try { block() } finally { backendDown() } // the next test's Backend.start() brings the stand-in's own data back
    }

    /** A Daily Recount post newer than all others, tagged Elections, added to the stand-in's [data]. */
    fun sunday(data: JSONObject) {
        val posts = data.getJSONArray("posts")
        val saturday = (0 until posts.length()).map { posts.getJSONObject(it) }.first { it.getString("id") == "140" }
        posts.put(JSONObject(saturday.toString()).put("id", "141").put("title", "The Daily Recount: Sunday")
            .put("publishedAt", saturday.getLong("publishedAt") + 86400))
    }
}

/** Drives a paged data source's loads as the paging library does and collects what each delivers: (post ids, next key). */
internal class Pages(private val source: androidx.paging.PageKeyedDataSource<Int, com.pelvilor.data.model.Post>) {
    private val got = java.util.concurrent.LinkedBlockingQueue<Pair<List<String?>, Int?>>()

    fun initial(): Pair<List<String?>, Int?>? {
        source.loadInitial(androidx.paging.PageKeyedDataSource.LoadInitialParams(60, false),
            object : androidx.paging.PageKeyedDataSource.LoadInitialCallback<Int, com.pelvilor.data.model.Post>() {
                override fun onResult(data: List<com.pelvilor.data.model.Post>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) =
                    onResult(data, previousPageKey, nextPageKey)
                override fun onResult(data: List<com.pelvilor.data.model.Post>, previousPageKey: Int?, nextPageKey: Int?) {
                    got.add(data.map { it.id } to nextPageKey)
                }
            })
        return next()
    }

    fun after(key: Int) = source.loadAfter(androidx.paging.PageKeyedDataSource.LoadParams(key, 30),
        object : androidx.paging.PageKeyedDataSource.LoadCallback<Int, com.pelvilor.data.model.Post>() {
            override fun onResult(data: List<com.pelvilor.data.model.Post>, adjacentPageKey: Int?) {
                got.add(data.map { it.id } to adjacentPageKey)
            }
        })

    fun next(ms: Long = 5000): Pair<List<String?>, Int?>? = got.poll(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    /** The first page is [first] (next key 1); a failed second page delivers nothing until [retry] loads it again. */
    fun checkFailedPageRetried(first: List<String>, networkState: androidx.lifecycle.LiveData<com.pelvilor.data.NetworkState>, retry: () -> Unit) {
        val states = mutableListOf<com.pelvilor.data.NetworkState?>()
        networkState.observeForever { states += it }
        org.junit.Assert.assertEquals(first to 1, initial())
        Pager.backendErrors(true)
        after(1)
        Host.pump(15000) { states.lastOrNull() is com.pelvilor.data.NetworkState.FAILED }
        org.junit.Assert.assertNull(next(0))
        Pager.backendErrors(false)
        retry()
        org.junit.Assert.assertEquals(emptyList<String>() to 2, next()) // offset 30: past the list's end
    }
}
