package com.pelvilor.extension

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.test.platform.app.InstrumentationRegistry
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.data.NetworkState
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.videodetails.VideoDetailsViewModel
import com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ObserveUntilTest {

    /** A video page watches its up-next list until it holds a post (whose page it adds), then stops. */
    @Test
    fun upNextIsWatchedUntilItHoldsAPost() {
        Backend.start()
        val main = Host.launch() as MainActivity
        val page = { (main.supportFragmentManager.findFragmentByTag(VideoDetailsViewPagerFragment::class.java.name) as VideoDetailsViewPagerFragment?)?.getCurrentPageFragment() }
        val watchers = {
            val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(page()!!.videoDetailsViewModel.upNext) as Iterable<*>
            observers.count { (it as Map.Entry<*, *>).key!!.javaClass.name.contains("observeUntil") }
        }
        // Waits for the linked post and its up-next answer (the list keeps the old answer while the new one loads).
        fun open(id: String, answered: (VideoDetailsViewModel) -> Boolean) {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, Intent(Intent.ACTION_VIEW, Uri.parse("https://newsportal.example/watch/$id")))
            Host.pump(5000) { page()?.post?.id == id && answered(page()!!.videoDetailsViewModel) }
        }

        open("101") { it.networkState.value == NetworkState.LOADED } // the oldest video: nothing comes after it
        assertEquals(emptyList<Any>(), page()!!.videoDetailsViewModel.upNext.value)
        assertEquals(1, watchers())

        open("140") { it.upNext.value.orEmpty().isNotEmpty() }
        assertEquals(0, watchers())
        assertEquals("139", page()!!.videoDetailsViewModel.upNext.value!!.first().id)
    }
}
