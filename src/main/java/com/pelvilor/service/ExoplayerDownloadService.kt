/*
 * Runs ExoPlayer downloads through the application's shared DownloadManager, with no scheduler and
 * an empty notification.
 */
package com.pelvilor.service

import android.app.Notification

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.pelvilor.MainApplication

@Suppress("UnstableApiUsage")
class ExoplayerDownloadService : DownloadService(0) {

    override fun getDownloadManager(): DownloadManager {
        // The cast fails if the application is not MainApplication.
        return (application as MainApplication).downloadManager
    }

    override fun getForegroundNotification(downloads: MutableList<Download>): Notification {
        return Notification()
    }

    /**
     * With no scheduler, stopped downloads are not restarted when their requirements become met.
     */
    override fun getScheduler(): Scheduler? {
        return null
    }
}
