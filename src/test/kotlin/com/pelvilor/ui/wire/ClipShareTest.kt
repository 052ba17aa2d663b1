/*
 * Checks the clip share flow: the share button on clip 4's row starts a chooser whose inner intent
 * carries the clip's title and link. The chosen app is then reported by sending, with
 * EXTRA_CHOSEN_COMPONENT filled in, the broadcast PendingIntent the app has already registered for
 * ShareBroadcastReceiver. A single analytics event must record that app, the clip id and the muted
 * state.
 */
package com.pelvilor.ui.wire

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.service.ShareBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.pelvilor.analytics.ShadowAnalytics

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class ClipShareTest {
    @After
    fun stop() = WireStandIn.stop()

    /** A clip's share button opens the share sheet with its title and link; the app chosen is reported. */
    @Test
    fun clipShare() {
        // Cleared first, so that single() below sees only this test's events.
        ShadowAnalytics.events.clear()
        WireStandIn.start()
        val main = Host.launch()
        Host.pump(1000)
        WireStandIn.row(main, "4").findViewById<View>(R.id.share_button)!!.performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Watch \"Candidate speaks at town hall\" on PelviLor: https://newsportal.example/wire/4",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Installs a package with the label Chat, so the chosen component names an installed app.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.chat"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.chat"; nonLocalizedLabel = "Chat" }
        })
        val chosen = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.example.chat", "com.example.chat.Share"))
        // FLAG_NO_CREATE only returns a PendingIntent that the share already created, so the !!
        // fails if none was made; FLAG_MUTABLE lets send merge in the chosen-component extra.
        PendingIntent.getBroadcast(main, 0, Intent(main, ShareBroadcastReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!.send(main, 0, chosen)
        Host.pump(500)
        // single() fails if there is no live_video_share event or more than one.
        val share = ShadowAnalytics.events.single { it.first == "live_video_share" }.second
        // The clip is still muted, since nothing in this test unmutes it.
        assertEquals("chat 4 true", listOf(share.getString("app_using_to_share"), share.getString("live_video_id"), share.getBoolean("is_muted")).joinToString(" "))
    }
}
