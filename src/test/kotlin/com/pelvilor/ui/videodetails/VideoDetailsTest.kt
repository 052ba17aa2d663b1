/*
 * Exercises the video pager page by page: playback controls, seeking, sharing, moving between
 * posts, fullscreen and rotation, autoplay, the watched threshold and the swipe banner. Each test
 * starts the app and opens a post through Pager, then acts on the page's controls and reads the
 * player wrapper, the view model or the user preferences. Player states are reported straight to
 * the app's observer rather than waiting for media. pageSays ties the current post id to the media
 * URL the player was given.
 */
package com.pelvilor.ui.videodetails

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.exoplayer2.Player
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.ui.videodetails.Pager.control
import com.pelvilor.ui.videodetails.Pager.main
import com.pelvilor.ui.videodetails.Pager.page
import com.pelvilor.ui.videodetails.Pager.upNext
import com.pelvilor.ui.views.TagView
import kotlinx.coroutines.runBlocking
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
class VideoDetailsTest {

    /**
     * The text of every TextView under v, as plain strings.
     */
    private fun texts(v: View) = Host.all<TextView>(v).map { it.text.toString() }
    /**
     * Checks the page's post id and, unless url is false, that the player was handed that post's
     * stream from the local backend.
     */
    private fun pageSays(id: String, url: Boolean = true) {
        assertEquals(id, page()!!.post!!.id)
        if (url) assertEquals("http://127.0.0.1:8765/media/$id.m3u8", page()!!.playerWrapper!!.currentTag)
    }

    @Test
    fun aShowsPostOpensInThePagerAndPlaysWithItsControls() {
        Pager.launch()
        Pager.open()
        // Saturday's post is 140, and it plays as soon as the page opens.
        pageSays("140")
        assertTrue(page()!!.playerWrapper!!.playWhenReady)
        // The first up-next row is the playing post's own metadata: the show name in capitals, the
        // date line, the title, the description and the tags.
        assertTrue(texts(upNext().getChildAt(0)).containsAll(listOf("THE DAILY RECOUNT", " - SATURDAY \\ 05.11.2024",
            "The Daily Recount: Saturday", "Tonight's top stories, recounted.", "Elections", "World")))
        assertTrue("Who counts the votes?" in texts(upNext().getChildAt(1)))

        // Reporting STATE_READY lets pause and play act as they would on a started video.
        Pager.started()
        control(R.id.pause).performClick()
        assertFalse(page()!!.playerWrapper!!.playWhenReady)
        control(R.id.play).performClick()
        assertTrue(page()!!.playerWrapper!!.playWhenReady)
        val bar = page()!!.viewBinding!!.recountTimeBar
        // A drag from the middle of the bar to 60 % of its width seeks; 60 % of the 333 s video is
        // about 200 s, inside the 150 to 250 s window.
        Pager.touch(bar, bar.width / 2f to bar.height / 2f, bar.width * 0.6f to bar.height / 2f)
        val position = page()!!.playerWrapper!!.currentPosition
        assertTrue("$position", position in 150_000..250_000)
        // A double tap at x = 50, on the left side, steps back exactly 10 s.
        Pager.doubleTap(page()!!.viewBinding!!.recountPlayer, 50f)
        assertEquals(position - 10_000, page()!!.playerWrapper!!.currentPosition)

        // Share fires an ACTION_SEND intent whose text ends with the post's watch link.
        control(R.id.share_button).performClick()
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://newsportal.example/watch/140"))

        // Next moves to 139, previous returns to 140, and tapping up-next row 2 opens 138.
        control(R.id.next_button).performClick(); Host.pump(1500)
        pageSays("139")
        control(R.id.previous_button).performClick(); Host.pump(1500)
        pageSays("140")
        upNext().getChildAt(2).performClick(); Host.pump(1500)
        pageSays("138")
        // Index 1, not 2: the tapped post becomes the page right after the current one rather than
        // taking its place in the feed.
        assertEquals(1, Pager.viewPager().currentItem)

        // Fullscreen requests sensor landscape; rotate then applies the landscape configuration
        // the way an activity that handles rotation itself receives it.
        control(R.id.fullscreen_button).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.requestedOrientation)
        Pager.rotate("+land")
        // In landscape the up-next list runs horizontally, so a later post's title is not laid
        // out.
        assertEquals(LinearLayoutManager.HORIZONTAL, (upNext().layoutManager as LinearLayoutManager).orientation)
        assertTrue("Aid convoy crosses border" !in texts(upNext()))
        // Back leaves fullscreen and asks for portrait before the device turns back.
        main.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        Pager.rotate("+port")
        // Close removes the pager fragment entirely.
        page()!!.viewBinding!!.closeButton.performClick(); Host.pump(1000)
        assertNull(Pager.pager())
    }

    /** A page moved to another post (as a link's post reaches it) shows that post's tags in its metadata row, and only those. */
    @Test
    fun thePostAPageMovesToShowsItsOwnTags() {
        Pager.launch()
        Pager.open()
        // Takes post 139 from the loaded up-next list and moves the current page to it directly.
        val votes = page()!!.videoDetailsViewModel.upNext.value!!.first { it.id == "139" }
        page()!!.updateVideo(votes, null)
        Host.pump(5000) { "Who counts the votes?" in texts(upNext().getChildAt(0)) }
        // Only 139's two tags appear, so 140's tags were replaced, not added to.
        assertEquals(listOf("Explainer", "Elections"), Host.all<TagView>(upNext().getChildAt(0)).flatMap { texts(it) })
    }

    @Test
    fun previousAndNextStopAtTheFirstAndLastPage() {
        Pager.launch()
        // The pager holds a single page and both buttons are disabled.
        Pager.open("Markets open flat ahead of jobs report") // the oldest post: nothing up next
        assertEquals(1, Pager.viewPager().adapter!!.count)
        assertFalse(control(R.id.previous_button).isEnabled || control(R.id.next_button).isEnabled)
        // Clicks on the disabled buttons leave the page on 101.
        control(R.id.previous_button).performClick(); Host.pump(1100)
        control(R.id.next_button).performClick(); Host.pump(1100)
        assertEquals(0, Pager.viewPager().currentItem)
        pageSays("101")
    }

    @Test
    fun aFinishedVideoPlaysTheNextOnlyWithAutoplayOn() {
        Pager.launch()
        Pager.open()
        Pager.started()
        // With autoplay at its default, STATE_ENDED moves on to 139.
        Pager.playerReports(Player.STATE_ENDED); Host.pump(1500)
        pageSays("139")
        page()!!.viewBinding!!.closeButton.performClick(); Host.pump(1000)

        // The preference calls are suspending, so the test blocks on them.
        runBlocking { Pager.prefs.setAutoplayEnabled(false) }
        Pager.open()
        Pager.started()
        Pager.playerReports(Player.STATE_ENDED); Host.pump(1500)
        // With autoplay off the page stays on 140, paused and rewound to 0.
        pageSays("140")
        assertFalse(page()!!.playerWrapper!!.playWhenReady)
        assertEquals(0L, page()!!.playerWrapper!!.currentPosition)
    }

    @Test
    fun leavingAfterWatching75PercentCountsTheVideoAsWatched() {
        Pager.launch()
        Pager.open()
        Pager.started()
        // Leaving at 249 999 ms must not mark any video watched; 250 000 ms below is expected to
        // count.
        Pager.progress(249_999) // 74 % of 333 s
        main.onBackPressed(); Host.pump(1000)
        assertFalse(runBlocking { Pager.prefs.getAnyVideoWatched() })

        Pager.open()
        Pager.started()
        Pager.progress(250_000) // 75 %
        page()!!.viewBinding!!.closeButton.performClick()
        // The watched flag can be written after the close returns, so the test waits for it.
        Host.pump(3000) { runBlocking { Pager.prefs.getAnyVideoWatched() } }
        assertTrue(runBlocking { Pager.prefs.getAnyVideoWatched() })
    }

    @Test
    fun onlyASwipeOfThePagerRetiresTheSwipeBanner() {
        Pager.launch()
        Pager.open()
        // The next button moves the pager but leaves the swipe banner on; frames() draws so the
        // scroll settles.
        control(R.id.next_button).performClick(); Pager.frames()
        assertTrue(runBlocking { Pager.prefs.getShowSwipeBanner() })
        // A fake drag of 70 % of the width to the left settles on the following page, 138 after
        // 139.
        Pager.viewPager().apply { beginFakeDrag(); fakeDragBy(-width * 0.7f); endFakeDrag() }
        Pager.frames()
        pageSays("138")
        // Only the real swipe turns the banner off.
        assertFalse(runBlocking { Pager.prefs.getShowSwipeBanner() })
    }
}
