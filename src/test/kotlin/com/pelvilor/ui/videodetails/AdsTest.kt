/*
 * Checks when the video page asks the IMA SDK for a pre-roll and how content playback reacts to ad
 * events. CastingShadow replaces CastManager's connection check with a static flag, so a test that
 * opts in through @Config(shadows) can report a cast session as up. The private imaManager and
 * adsRequest fields are read by reflection to find which ad tag, if any, was requested. Ad events
 * are fed by hand to both the IMA manager and the page, because the SDK produces none under
 * Robolectric.
 */
package com.pelvilor.ui.videodetails

import android.widget.TextView
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.chromecast.CastManager
import com.pelvilor.player.ima.IMAManager
import com.pelvilor.ui.showdetails.ShowDetailsFragment
import com.pelvilor.ui.videodetails.Pager.main
import com.pelvilor.ui.videodetails.Pager.page
import com.pelvilor.ui.videodetails.Pager.upNext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Casting can't be had here: this stands in for a cast session being up. */
@Implements(CastManager::class)
class CastingShadow {
    /**
     * Only this method is replaced; every call returns the flag.
     */
    @Implementation
    fun isConnectingOrConnected() = casting

    /**
     * Kept in the companion so it outlives any shadow instance; the test switches it on around one
     * tap and resets it in a finally block.
     */
    companion object {
        var casting = false
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AdsTest {

    /**
     * Reads the page's private imaManager field, so renaming that field breaks these tests.
     */
    private fun ima() = page()!!.javaClass.getDeclaredField("imaManager").apply { isAccessible = true }.get(page()) as IMAManager

    /** The ad tag the current page asked the IMA SDK for, or null. */
    private fun adTagRequested() = (ima().javaClass.getDeclaredField("adsRequest").apply { isAccessible = true }
        .get(ima()) as AdsRequest?)?.adTagUrl

    /**
     * Taps an up-next row and allows 2 s for the page switch.
     */
    private fun tapRow(title: String) {
        Pager.row(upNext(), title).performClick()
        Host.pump(2000)
    }

    /**
     * A minimal AdEvent that carries only its type; the ad and ad data are null.
     */
    private fun event(type: AdEvent.AdEventType) = object : AdEvent {
        override fun getType() = type
        override fun getAd() = null
        override fun getAdData() = null
    }

    @Test
    fun theSecondVideoOfASessionRequestsItsPreRollAndContentGoesOnWithoutAnAd() {
        Pager.launch()
        // Ads are off at launch and on once the first video has opened, which is why only a later
        // video requests a pre-roll.
        assertFalse(main.isAdEnable)
        Pager.open() // its content starts playing from the stand-in's media
        assertTrue(main.isAdEnable)
        tapRow("State court strikes down ballot measure")
        assertEquals("137", page()!!.post!!.id)
        // The requested tag is post 137's own ad tag.
        assertEquals("https://ads.example/ima?slot=v137", adTagRequested())
        Host.pump(5000) // the SDK under Robolectric answers nothing: the content plays on
        assertTrue(page()!!.playerWrapper!!.playWhenReady)

        // what the SDK's ads manager tells its listeners when an ad takes over, then fails
        listOf(ima(), page()!!).forEach { it.onAdEvent(event(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED)) }
        // CONTENT_PAUSE_REQUESTED marks the ad as displayed and pauses the content.
        assertTrue(ima().isAdDisplayed)
        assertFalse(page()!!.playerWrapper!!.playWhenReady)
        // An ad error, passed here as null, ends ad display and resumes the content.
        listOf(ima(), page()!!).forEach { it.onAdError(null) }
        assertFalse(ima().isAdDisplayed)
        assertTrue(page()!!.playerWrapper!!.playWhenReady)
    }

    @Test
    @Config(shadows = [CastingShadow::class])
    fun noPreRollForTheFirstVideoForPostsWithoutAdsOrWhileCasting() {
        Pager.launch()
        Pager.open("State court strikes down ballot measure")
        // Post 137 has an ad tag, yet nothing is requested because it is the session's first
        // video.
        assertEquals("https://ads.example/ima?slot=v137", page()!!.post!!.imaTag)
        assertNull(adTagRequested()) // first video of the session
        // Marks the content as started, then closes the pager to begin again from the Shows list.
        Pager.started()
        page()!!.viewBinding!!.closeButton.performClick(); Host.pump(1000)

        Pager.open()
        // Goes through the show page so that post 105, which has ads disabled, can be opened.
        Pager.row(upNext(), "The Daily Recount: Saturday").findViewById<TextView>(R.id.show_title)!!.performClick()
        Host.pump(3000)
        val show = page()!!.childFragmentManager.findFragmentByTag(ShowDetailsFragment.TAG)!!
        Pager.row(Host.find(show.view!!)!!, "The Daily Recount: Monday").performClick()
        Host.pump(3000)
        assertEquals("105", page()!!.post!!.id)
        // Post 105 carries an ad tag but disableAds is true, so nothing is requested.
        assertTrue(page()!!.post!!.disableAds!! && page()!!.post!!.imaTag != null)
        assertNull(adTagRequested())

        main.onBackPressed(); Host.pump(1500) // back to 140
        // While casting is reported, the same 137 tap that would request an ad requests none.
        CastingShadow.casting = true
        try {
            tapRow("State court strikes down ballot measure")
            assertEquals("137", page()!!.post!!.id)
            assertNull(adTagRequested())
        } finally {
            CastingShadow.casting = false
        }
        main.onBackPressed(); Host.pump(1500)
        // With casting off again the same tap requests 137's tag, so the earlier null came from
        // casting.
        tapRow("State court strikes down ballot measure")
        assertEquals("https://ads.example/ima?slot=v137", adTagRequested())
    }
}
