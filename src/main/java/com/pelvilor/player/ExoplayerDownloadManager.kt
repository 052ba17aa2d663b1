/*
 * Process-wide singleton that sets up ExoPlayer offline downloading of HLS streams and offers
 * start, playback, pause and removal calls over it. init must run first: it picks the storage
 * folder and builds the SimpleCache, HTTP data source factory and DownloadManager that the other
 * methods read, and calling those methods earlier throws. download resolves a stream on a
 * background thread and hands the resulting request to ExoplayerDownloadService. getMediaSource
 * later plays that request back through the same cache. The context is held weakly, and once it is
 * collected most calls skip their service or download step.
 */
package com.pelvilor.player

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.RemoteException
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.pelvilor.service.ExoplayerDownloadService
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

object ExoplayerDownloadManager {

  /**
   * Subfolder of downloadDirectory that holds the cache files.
   */
  private const val DOWNLOAD_DIRECTORY_NAME = "downloads"
  /**
   * Applied to the DownloadManager in init; further downloads wait in its queue.
   */
  private const val MAX_PARALLEL_DOWNLOADS = 3

  /**
   * Reading this before init throws. Each init call replaces it with a new manager over the same
   * cache.
   */
  lateinit var downloadManager: DownloadManager

  private lateinit var defaultUserAgent: String
  private lateinit var downloadDirectory: File
  /**
   * Held weakly so the singleton does not keep the context alive; when get() returns null, callers
   * skip their work.
   */
  private lateinit var applicationContext: WeakReference<Context>
  /**
   * Parent of every download coroutine. onDestroy cancels only its children, so the scope stays
   * usable afterwards.
   */
  private val downloadJob = Job()
  private val downloadScope = CoroutineScope(Dispatchers.IO + downloadJob)
  private var defaultHttpDataSourceFactory: DefaultHttpDataSourceFactory? = null
  /**
   * Created once by init and reused on later calls. getMediaSource dereferences it with !!, so
   * calling that before init throws.
   */
  private var simpleCache: SimpleCache? = null

  fun init(context: Context) {
    this.applicationContext = WeakReference(context.applicationContext)
    // This is null when shared storage is unavailable, and internal filesDir is used instead.
    val externalFilesDir = context.getExternalFilesDir(null)
    downloadDirectory = externalFilesDir ?: context.filesDir
    val databaseProvider = ExoDatabaseProvider(context.applicationContext)
    // The guard keeps one SimpleCache per process, because SimpleCache refuses a second instance
    // on a folder that is already in use.
    if (simpleCache == null) {
      simpleCache = SimpleCache(
          File(downloadDirectory, DOWNLOAD_DIRECTORY_NAME),
          NoOpCacheEvictor(),
          databaseProvider
      )
    }
    defaultUserAgent = Util.getUserAgent(context, "PelviLorPlayer-v2.1.4")
    defaultHttpDataSourceFactory = DefaultHttpDataSourceFactory(defaultUserAgent)
    // The cache is always non-null here; let only unwraps it for the constructor.
    simpleCache?.let {
      downloadManager =
          DownloadManager(
              context.applicationContext,
              databaseProvider,
              it,
              defaultHttpDataSourceFactory!!
          ).apply {
            maxParallelDownloads = MAX_PARALLEL_DOWNLOADS
          }
    }
  }

  /**
   * Results arrive through callback on the helper thread, not on the caller's thread. The callback
   * gets the queued request, or null on failure, and is never called if the context is gone.
   */
  fun download(
    mediaUrl: String,
    callback: (DownloadRequest?) -> Unit = {}
  ) {
    // The coroutine only starts the thread below and then ends, so cancelling it does not stop
    // that thread.
    downloadScope.launch {
      this@ExoplayerDownloadManager.applicationContext.get()?.let {
        val uri = Uri.parse(mediaUrl)
        val dataSourceFactory = DefaultDataSourceFactory(it, defaultUserAgent)
        // A thread of its own per download, so its Looper can be prepared and quit each time.
        Thread {
          try {
            Looper.prepare()
            val downloadHelper =
                DownloadHelper.forHls(
                    uri,
                    dataSourceFactory,
                    DefaultRenderersFactory(it),
                    null,
                    RecountPlayer.trackSelector.parameters
                )
            downloadHelper.prepare(object : DownloadHelper.Callback {
              override fun onPrepared(helper: DownloadHelper) {
                try {
                  // Passing null attaches no custom data to the request.
                  val downloadRequest = downloadHelper.getDownloadRequest(null)
                  // With foreground set to false, the service is asked to add the download without
                  // starting in the foreground.
                  DownloadService.sendAddDownload(
                      it,
                      ExoplayerDownloadService::class.java,
                      downloadRequest,
                      false
                  )
                  helper.release()
                  // Return downloadRequest object
                  callback(downloadRequest)
                } catch (exoPlayerException: Exception) {
                  helper.release()
                  // Return error
                  callback(null)
                }
                // Quitting lets Looper.loop below return so the thread can end. Both callbacks
                // must quit, or the thread stays blocked in the loop.
                Looper.myLooper()?.quit()
              }

              override fun onPrepareError(
                helper: DownloadHelper,
                e: IOException
              ) {
                helper.release()
                // Return error
                callback(null)
                Looper.myLooper()?.quit()
              }
            })
            // Blocks this thread, pumping messages until onPrepared or onPrepareError has been
            // delivered and quits the Looper.
            Looper.loop()
          } catch (exoPlayerException: Exception) {
            // Return error
            callback(null)
          }
        }.start()
      }
    }
  }

  /**
   * Returns an HLS source that reads the downloaded segments through the cache, or null if the
   * context is gone.
   */
  fun getMediaSource(downloadRequest: DownloadRequest): MediaSource? {
    applicationContext.get()?.let {
      // FLAG_IGNORE_CACHE_ON_ERROR makes a failing cache read fall back to the network source
      // instead of failing playback.
      val cacheDataSourceFactory =
          CacheDataSourceFactory(
              simpleCache!!,
              DefaultDataSourceFactory(it, defaultHttpDataSourceFactory!!),
              CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
          )
      return HlsMediaSource.Factory(cacheDataSourceFactory).apply {
        setTag(downloadRequest.uri.toString())
        // Stream keys limit the playlist to the renditions that were downloaded.
        setStreamKeys(downloadRequest.streamKeys)
      }.createMediaSource(downloadRequest.uri)
    }
    return null
  }

  /**
   * Does nothing for a null request or a collected context. Otherwise it removes the download
   * through the service and also directly on the manager. Only IllegalStateException and
   * RemoteException are swallowed; any other exception reaches the caller.
   */
  fun removeDownload(downloadRequest: DownloadRequest?) {
    try {
      downloadRequest?.let {
        downloadRequest.id?.let {
          applicationContext.get()?.let { context ->
            DownloadService.sendRemoveDownload(
                context,
                ExoplayerDownloadService::class.java,
                downloadRequest.id,
                false
            )
            downloadManager.removeDownload(downloadRequest.id)
          }
        }
      }
    } catch (e: IllegalStateException) {
      // Removal failures are ignored
    } catch (e: RemoteException) {
      // Removal failures are ignored
    }
  }

  /**
   * Exceptions, including reading downloadManager before init, are recorded to Crashlytics and not
   * rethrown. The manager is paused even when the context is gone.
   */
  fun pauseDownloads() {
    try {
      applicationContext.get()?.let {
        DownloadService.sendPauseDownloads(it, ExoplayerDownloadService::class.java, false)
      }
      downloadManager.pauseDownloads()
    } catch (e: Exception) {
      Firebase.crashlytics.recordException(e)
    }
  }

  /**
   * Follows the same pattern as pauseDownloads, removing downloads instead of pausing them.
   */
  fun removeAllDownloads() {
    try {
      applicationContext.get()?.let {
        DownloadService.sendRemoveAllDownloads(it, ExoplayerDownloadService::class.java, false)
      }
      downloadManager.removeAllDownloads()
    } catch (e: Exception) {
      Firebase.crashlytics.recordException(e)
    }
  }

  /**
   * Any exception skips the remaining steps and is recorded. The manager and cache are kept: they
   * are process-wide, and DownloadService holds on to the manager for the process.
   */
  fun onDestroy() {
    try {
      // removeAllDownloads records its own exceptions, so a failure there still lets the cancel
      // below run.
      removeAllDownloads()
      // Only coroutines are cancelled; threads that have already started keep running and still
      // invoke their callbacks.
      downloadScope.coroutineContext.cancelChildren()
    } catch (e: Exception) {
      Firebase.crashlytics.recordException(e)
    }
  }
}
