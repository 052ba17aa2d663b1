/*
 * Robolectric tests with native graphics of ClipDetailsFragment, which opens over the Wire list
 * when row "4" is tapped. WireStandIn is started before launch and stopped after each test.
 * ShadowAnalytics collects analytics events. clip() and control() look up the fragment and its
 * recount controls afresh on each call, because rotation rebuilds the views. rotate() changes the
 * configuration in place, as an activity handling orientation itself receives it.
 */
package com.pelvilor.ui.clipdetails

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.player.RecountPlayer
import com.pelvilor.ui.wire.WireStandIn
import com.pelvilor.ui.wire.WireStandIn.highlighted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.pelvilor.analytics.ShadowAnalytics

/**
 * Robolectric applies shadows only to instrumented classes, so the analytics package is listed for
 * ShadowAnalytics to take effect.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class ClipDetailsTest {
    @After
    fun stop() = WireStandIn.stop()

    /**
     * Returns null once the fragment is gone, which the closing checks rely on.
     */
    private fun clip(main: Activity) = (main as AppCompatActivity).supportFragmentManager.findFragmentByTag(ClipDetailsFragment.TAG)

    private fun control(main: Activity, id: Int) =
        clip(main)!!.requireView().findViewById<View>(R.id.recount_controls)!!.findViewById<View>(id)!!

    /** The device turned, as Android tells an activity that handles orientation itself. */
    private fun rotate(main: Activity, qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        val config = Configuration(RuntimeEnvironment.getApplication().resources.configuration)
        // The activity's resources take the new configuration before the callback, so code run
        // from onConfigurationChanged sees it there too.
        @Suppress("DEPRECATION") main.resources.updateConfiguration(config, main.resources.displayMetrics)
        main.onConfigurationChanged(config)
        Host.pump(1000)
    }

    /** The highlighted clip opens over the Wire list with sound; its controls; closing lets the list go on. */
    @Test
    fun clipDetails() {
        // ShadowAnalytics.events outlives a single test, so it is cleared before events are
        // counted.
        ShadowAnalytics.events.clear()
        WireStandIn.start()
        val main = Host.launch() as AppCompatActivity
        Host.pump(1000)
        WireStandIn.row(main, "4").performClick()
        Host.pump(1000)
        val wire = WireStandIn.wire(main)
        assertTrue(clip(main)!!.isVisible && wire.isVisible)
        val player = RecountPlayer.getInstance(main)
        // The clip starts playing at full volume, not muted.
        assertEquals(1f to true, player.volume to player.playWhenReady)
        control(main, R.id.pause_button).performClick()
        assertFalse(player.playWhenReady)
        control(main, R.id.play_button).performClick()
        assertTrue(player.playWhenReady)
        control(main, R.id.cc_button).performClick()
        // Subtitles are both shown on the button and stored in the Wire's full-screen options,
        // which the two screens share.
        assertTrue(control(main, R.id.cc_button).isSelected && wire.wireFullScreenOptions.isSubtitleEnabled)
        control(main, R.id.share_button).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).nextStartedActivity.action)

        rotate(main, "+land")
        // The landscape layout has no content container.
        assertNull(clip(main)!!.requireView().findViewById(R.id.content_container))
        main.onBackPressedDispatcher.onBackPressed()
        // Back in landscape asks for portrait instead of closing the clip.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        rotate(main, "+port")
        control(main, R.id.fullscreen_button).performClick()
        Host.pump(1000)
        assertNull(clip(main))
        // After the clip closes, row "4" is still highlighted and the player keeps playing.
        assertEquals("4" to true, highlighted(main) to player.playWhenReady)

        WireStandIn.row(main, "4").performClick()
        Host.pump(1000)
        WireStandIn.run(11000)
        // After 11 s of playback, a finished event is logged with is_muted false.
        assertTrue(ShadowAnalytics.events.any { (name, params) -> name == "live_video_event_finished" && !params.getBoolean("is_muted") })
        val content = clip(main)!!.requireView().findViewById<View>(R.id.content_container)!!
        val t = SystemClock.uptimeMillis()
        // A downward drag from y 100 to y 700 in 60 px steps, 16 ms apart, ending at 200 ms. This
        // fast 600 px swipe must dismiss the clip.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        for (i in 1..10) content.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100f, 100f + i * 60, 0))
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, 700f, 0))
        Host.pump(1000)
        assertNull(clip(main))
    }

    /** A turn lets the clip screen's old view go: its controls no longer follow the playing clip. */
    @Test
    fun rotationReleasesOldView() {
        WireStandIn.start()
        val main = Host.launch() as AppCompatActivity
        Host.pump(1000)
        WireStandIn.row(main, "4").performClick()
        Host.pump(1000)
        val old = control(main, R.id.time_position) as TextView
        rotate(main, "+land")
        val shown = old.text.toString()
        // Waits up to 3000 ms for the text to change. It must not change, because the old view no
        // longer follows the playing clip.
        Host.pump(3000) { old.text.toString() != shown }
        assertEquals(shown, old.text.toString())
    }
}
