package com.pelvilor.ui.wire

import android.app.Activity
import android.app.Instrumentation
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.player.ExoplayerDownloadManager
import com.pelvilor.player.RecountPlayer
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.time.Duration
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * The Wire tests' stand-ins. backend.py runs on its port with a data file of our own whose clips and thumbnails
 * point at [MEDIA] (backend.py serves neither): each clip a 10-second HLS of one ADTS segment `<id>.aac`, every
 * image a PNG; [requests] counts its answers per path. Glide loads images past the image CDN's resize prefix
 * (the CDN can't be had here). [start] without some clip ids holds them back until the next [start]; [stop] leaves the port to Backend.
 */
object WireStandIn {
    const val MEDIA = "http://127.0.0.1:8766"
    val requests = ConcurrentHashMap<String, Int>()
    private var backend: Process? = null
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    private val segment = ByteArray(431 * 16).also { b ->
        for (i in b.indices step 16) byteArrayOf(-1, -15, 0x50, -128, 0x02, 0x1F, -4).copyInto(b, i)
    }

    private fun media() = runCatching {
        HttpServer.create(InetSocketAddress("127.0.0.1", 8766), 0).apply {
            createContext("/") { x ->
                val path = x.requestURI.path
                requests.merge(path, 1, Int::plus)
                val body = when {
                    path.endsWith(".m3u8") -> ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:10.0,\n" +
                        path.substringAfterLast('/').replace(".m3u8", ".aac") + "\n#EXT-X-ENDLIST\n").toByteArray()
                    path.endsWith(".aac") -> segment
                    else -> png
                }
                x.sendResponseHeaders(200, body.size.toLong())
                x.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    private fun cdn() = Glide.get(RuntimeEnvironment.getApplication()).registry.replace(GlideUrl::class.java, InputStream::class.java,
        object : ModelLoaderFactory<GlideUrl, InputStream> {
            override fun build(factories: MultiModelLoaderFactory) = object : ModelLoader<GlideUrl, InputStream> {
                val http = HttpGlideUrlLoader()
                override fun buildLoadData(url: GlideUrl, w: Int, h: Int, o: Options) =
                    http.buildLoadData(GlideUrl(url.toStringUrl().replace(Regex("^https://newsportal.example/cdn-cgi/image/[^/]*/"), "")), w, h, o)
                override fun handles(url: GlideUrl) = true
            }
            override fun teardown() {}
        })

    fun start(without: Set<String> = emptySet()) {
        if (backend == null) freshProcess()
        // Frames follow the looper clock; unpaused, each frame moves the clock on, so a running timeline
        // animation would play the whole clip list within one idle.
        ShadowChoreographer.setPaused(true)
        media()
        cdn()
        // Backend's own handle on the process it started belongs to the sandbox that started it.
        ProcessHandle.current().children().filter { it.info().commandLine().orElse("").contains("backend.py") }
            .forEach { it.destroy(); it.onExit().get() }
        val data = JSONObject(File("stubs/data.json").readText())
        val live = data.getJSONArray("live")
        for (i in live.length() - 1 downTo 0) {
            val clip = live.getJSONObject(i)
            val id = clip.getString("id")
            if (id in without) live.remove(i)
            else clip.put("liveURL", "$MEDIA/live/$id.m3u8").put("thumbnailURL", "$MEDIA/$id.png")
        }
        val posts = data.getJSONArray("posts")
        for (i in 0 until posts.length()) posts.getJSONObject(i).let { it.put("thumbnailURL", "$MEDIA/${it.getString("id")}.png") }
        val file = File.createTempFile("wire", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        backend = ProcessBuilder("python3", File("stubs/backend.py").absolutePath, "--port", "8765", "--data", file.path)
            .inheritIO().start()
        repeat(100) { if (runCatching { Socket("127.0.0.1", 8765).close() }.isSuccess) return; Thread.sleep(100) }
        error("backend stand-in did not start")
    }

    /** The app's player and download cache are process-wide: a test's app starts with none, as in a new process. */
    private fun freshProcess() {
        RecountPlayer::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        if (!SimpleCache.isCacheFolderLocked(File(app.getExternalFilesDir(null) ?: app.filesDir, "downloads"))) {
            ExoplayerDownloadManager::class.java.getDeclaredField("simpleCache").apply { isAccessible = true }.set(null, null)
            ExoplayerDownloadManager.init(app)
        }
    }

    fun stop() {
        backend?.apply { destroy(); waitFor() }
        backend = null
    }

    /** Runs the main looper clock [ms] on in 50 ms steps, giving the player's threads time to follow. */
    fun run(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        for (step in 0 until ms / 50) {
            Thread.sleep(10)
            looper.idleFor(Duration.ofMillis(50))
        }
    }

    /** Destroys [main] as Android does when the user leaves, and launches the app again in this process. */
    fun relaunch(main: Activity): Activity {
        Instrumentation().run { callActivityOnPause(main); callActivityOnStop(main); callActivityOnDestroy(main) }
        return Host.launch()
    }

    fun wire(main: Activity) =
        (main as AppCompatActivity).supportFragmentManager.findFragmentByTag(WireFragment::class.java.name) as WireFragment

    fun list(main: Activity) = wire(main).requireView().findViewById<RecyclerView>(R.id.posts_recycler_view)!!

    private fun rows(main: Activity) = list(main).let { list ->
        (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<WirePostAdapter.WirePostItemViewHolder>()
    }

    fun row(main: Activity, id: String): View = rows(main).first { it.currentLiveVideo?.id == id }.itemView

    fun highlighted(main: Activity) =
        rows(main).singleOrNull { it.highlightState == WirePostAdapter.WirePostHighlightState.HIGHLIGHTED }?.currentLiveVideo?.id
}
