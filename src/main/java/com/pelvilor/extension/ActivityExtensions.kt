package com.pelvilor.extension

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import com.pelvilor.R
import com.pelvilor.data.model.LiveVideo
import com.pelvilor.service.ShareBroadcastReceiver

/**
 * isLight means a light bar color, which gets dark icons (from API 23).
 */
@Suppress("DEPRECATION")
fun Activity.setStatusBarColor(@ColorInt color: Int, isLight: Boolean) {
    window.statusBarColor = color
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.decorView.setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, isLight)
    }
}

/**
 * isLight means a light bar color, which gets dark icons (from API 26).
 */
@Suppress("DEPRECATION")
fun Activity.setNavigationBarColor(@ColorInt color: Int, isLight: Boolean) {
    window.navigationBarColor = color
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        window.decorView.setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, isLight)
    }
}

@Suppress("DEPRECATION")
private fun View.setSystemUiFlag(flag: Int, isSet: Boolean) {
    systemUiVisibility = if (isSet) systemUiVisibility or flag else systemUiVisibility and flag.inv()
}

@Suppress("DEPRECATION")
fun Activity.setTranslucentStatusBar() = window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

@Suppress("DEPRECATION")
fun Activity.setTranslucentNavigationBar() = window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

/**
 * Opens the share sheet for a clip. From API 22 the chosen app is reported to
 * [ShareBroadcastReceiver] with the clip's id, title and muted state.
 */
fun Activity.shareLiveVideo(liveVideo: LiveVideo, isMuted: Boolean) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, getString(R.string.text_video_share, liveVideo.title.orEmpty(), liveVideo.shareURL.orEmpty()))
        putExtra(Intent.EXTRA_SUBJECT, "Watch ${liveVideo.title}")
    }
    val chooser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        val receiverIntent = Intent(this, ShareBroadcastReceiver::class.java).apply {
            putExtra(ShareBroadcastReceiver.SHARE_SOURCE_EXTRA, ShareBroadcastReceiver.ShareSource.WIRE.name)
            putExtra(ShareBroadcastReceiver.EXTRA_LIVE_VIDEO_ID, liveVideo.id)
            putExtra(ShareBroadcastReceiver.EXTRA_LIVE_VIDEO_TITLE, liveVideo.title)
            putExtra(ShareBroadcastReceiver.EXTRA_IS_MUTED, isMuted)
        }
        // Mutable, so the chooser can add the chosen component.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        val pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, flags)
        Intent.createChooser(intent, null, pendingIntent.intentSender)
    } else {
        Intent.createChooser(intent, null)
    }
    startActivity(chooser)
}
