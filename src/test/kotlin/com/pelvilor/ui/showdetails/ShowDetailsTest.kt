package com.pelvilor.ui.showdetails

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.network
import com.pelvilor.R
import com.pelvilor.data.datasource.showdetails.ShowDetailsDataSource
import com.pelvilor.databinding.FragmentShowDetailsBinding
import com.pelvilor.ui.videodetails.Pager
import com.pelvilor.ui.videodetails.Pager.page
import com.pelvilor.ui.videodetails.Pager.upNext
import com.pelvilor.ui.videodetails.Pages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
        upNext().getChildAt(0).findViewById<View>(R.id.show_title)!!.performClick()
        Host.pump(500)
        val b = FragmentShowDetailsBinding.bind(page()!!.childFragmentManager.findFragmentByTag(ShowDetailsFragment.TAG)!!.view!!)
        Host.pump(15000) { b.showItemRecyclerView.adapter!!.itemCount > 1 || b.lostConnection.root.visibility == View.VISIBLE }
        return b
    }

    private fun refresh(b: FragmentShowDetailsBinding) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(b.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    private fun icon(b: FragmentShowDetailsBinding) = shadowOf(b.toolbarBackButton.drawable).createdFromResId

    @Test
    fun theShowTitleOpensTheShowsPageWhoseVideosPushIntoThePager() {
        Pager.launch()
        Pager.open()
        val b = openShow()
        assertFalse(page()!!.playerWrapper!!.playWhenReady)
        assertEquals("The Daily Recount", b.toolbarTitle.text)
        assertEquals(0xFF1B2A41.toInt(), (b.headerImage.background as ColorDrawable).color)
        assertEquals(R.drawable.ic_back_light, icon(b)) // a dark show background
        val list = b.showItemRecyclerView
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals("The day's news in ten minutes.", (list.getChildAt(0) as TextView).text)

        Backend.reset()
        refresh(b)
        Host.pump(15000) { Backend.control("stats").contains("ShowItemsQuery") && !b.swipeRefresh.isRefreshing }
        assertTrue(Backend.control("stats").contains("ShowItemsQuery"))
        assertEquals(7, list.adapter!!.itemCount)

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
        assertEquals(0xFFF2E8CF.toInt(), (b.headerImage.background as ColorDrawable).color)
        assertEquals(R.drawable.ic_back_dark, icon(b))
        b.toolbarBackButton.performClick(); Host.pump(1000)
        assertNull(page()!!.childFragmentManager.findFragmentByTag(ShowDetailsFragment.TAG))
        assertTrue(page()!!.playerWrapper!!.playWhenReady)
    }

    @Test
    fun offlineTheShowPageOffersRetryWhichLoadsItOnceBackOnline() {
        Pager.launch()
        Pager.open()
        network(false); Pager.backendErrors(true)
        val b = openShow()
        assertEquals(View.VISIBLE, b.lostConnection.root.visibility)
        network(true); Pager.backendErrors(false)
        b.lostConnection.buttonRetry.performClick()
        Host.pump(15000) { b.showItemRecyclerView.adapter!!.itemCount == 7 }
        assertTrue(b.lostConnection.root.visibility != View.VISIBLE)
        assertEquals(7, b.showItemRecyclerView.adapter!!.itemCount)
    }

    @Test
    fun showItemsComeThirtyAPageAndAFailedPageIsRetried() {
        Backend.start()
        val source = ShowDetailsDataSource("capitol")
        Pages(source).checkFailedPageRetried(listOf("137", "135", "130", "127", "124", "121", "120", "116", "114", "110", "108", "104", "102"), source.networkState) { source.retry() }
    }
}
