package com.pelvilor

import android.app.Application
import com.facebook.FacebookSdk
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.pelvilor.data.API
import com.pelvilor.player.ExoplayerDownloadManager
import com.pelvilor.service.NotificationManager

class MainApplication : Application() {

    /**
     * The manager ExoplayerDownloadService runs the clip downloads with.
     */
    val downloadManager: DownloadManager
        get() = ExoplayerDownloadManager.downloadManager

    override fun onCreate() {
        super.onCreate()
        API.init(this)
        // Firebase reads its settings from the google-services string resources (google_app_id,
        // google_api_key, project_id, gcm_defaultSenderId). Missing or invalid settings, or a
        // FirebaseApp already made by an init provider, must not stop the app.
        runCatching { FirebaseOptions.fromResource(this)?.let { FirebaseApp.initializeApp(this, it) } }
        // Needed before AppLinkData.fetchDeferredAppLinkData; throws without the app id meta-data.
        @Suppress("DEPRECATION")
        runCatching { FacebookSdk.sdkInitialize(this) }
        NotificationManager(this).initChannel()
        ExoplayerDownloadManager.init(this)
    }
}
