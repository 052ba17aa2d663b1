/*
 * Sets up one RecountPlayerView from the home post item layout twice with the same all-null Video.
 * It checks that each setup's own thumbnail callback fires, in setup order, once its 300 ms wait
 * has passed.
 */
package com.pelvilor.player

import android.os.Looper
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import com.pelvilor.R
import com.pelvilor.data.model.Video
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecountPlayerViewTest {

    /** A second video set up on the same view gets its own thumbnail callback (here by the 300 ms timeout). */
    @Test
    fun eachVideoSetUpOnTheViewCallsItsThumbnailCallback() {
        val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
        val root = LayoutInflater.from(activity).inflate(R.layout.home_post_item, null).also { activity.setContentView(it) }
        val view = root.findViewById<RecountPlayerView>(R.id.recount_player)!!
        // With thumbnailURL null nothing can be loaded, so only the timeout path can call the
        // callback.
        val video = object : Video {
            override val title: String? = null
            override val thumbnailURL: String? = null
            override val url: String? = null
            override val duration: Int? = null
        }
        val calls = mutableListOf<String>()
        view.setupVideo(video, true) { calls += "first" }
        // 400 ms of main-looper time passes the 300 ms timeout, so the first callback has run
        // before the second setup starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        view.setupVideo(video, true) { calls += "second" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Both names, in this order, mean the second setup's callback ran too and was not
        // swallowed by the first setup's state.
        assertEquals(listOf("first", "second"), calls)
    }
}
