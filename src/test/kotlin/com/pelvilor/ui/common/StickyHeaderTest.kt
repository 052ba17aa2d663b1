package com.pelvilor.ui.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.ui.home.HomeFragment
import com.pelvilor.ui.home.HomePostsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StickyHeaderTest {

    /** The date header drawn over the list after scrolling to [position]: that of the topmost row's section. */
    private fun stickyAt(list: RecyclerView, position: Int): String {
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        Host.pump(300)
        list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
        val decoration = (0 until list.itemDecorationCount).map(list::getItemDecorationAt).filterIsInstance<StickHeaderItemDecoration>().single()
        val headers = StickHeaderItemDecoration::class.java.getDeclaredField("headerViews").apply { isAccessible = true }.get(decoration) as Map<*, *>
        return Host.all<TextView>(headers.values.single() as View).single().text.toString()
    }

    /** Shows (newest first, headers above their posts) and the reversed Wire (oldest clips at the top). */
    @Test
    fun headerOfTheTopmostRow() {
        Backend.start()
        val main = Host.launch()
        Host.pump(3000) { Host.describe(main).contains("Storm surge at the pier") }
        val wire = Host.find<RecyclerView>(Host.visibleFragment(main)!!.view!!)!!
        // Rows from the bottom: footer, the 05.10 clips, their header, the 05.11 clips (their header is the list's top).
        assertEquals("SATURDAY \\ 05.11.2024", stickyAt(wire, 3))
        assertEquals("FRIDAY \\ 05.10.2024", stickyAt(wire, 0))

        main.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_shows
        Host.pump(5000) { Host.visibleFragment(main) is HomeFragment && Host.describe(main).contains("The Daily Recount: Saturday") }
        val shows = Host.find<RecyclerView>(Host.visibleFragment(main)!!.view!!)!!
        assertEquals("SATURDAY \\ 05.11.2024", stickyAt(shows, 1))
        assertEquals("FRIDAY \\ 05.10.2024", stickyAt(shows, 12))
    }

    /** No header above the topmost row (NO_POSITION): the Shows adapter binds none, and says so. */
    @Test
    fun showsAdapterBindsNoHeaderForNoPosition() {
        val header = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.home_post_header_item, null)
        assertFalse(HomePostsAdapter { _, _ -> }.bindHeaderData(header, RecyclerView.NO_POSITION))
    }
}
