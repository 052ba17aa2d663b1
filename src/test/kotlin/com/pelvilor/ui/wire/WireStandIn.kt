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
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.player.ExoplayerDownloadManager
import com.pelvilor.player.RecountPlayer
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.InputStream
import java.net.Socket
import java.time.Duration

/**
 * The Wire tests' stand-ins. backend.py runs on its port with a data file of our own whose clips last 10 seconds,
 * so that tests see them end; it serves their media under [MEDIA], and [requests] counts its answers to a path.
 * Glide loads images past the image CDN's resize prefix (the CDN can't be had here). [start] without some clip
 * ids holds them back until the next [start]; [stop] leaves the port to Backend.
 */
object WireStandIn {
    const val MEDIA = "http://127.0.0.1:8765/media"
    private var backend: Process? = null

    fun requests(path: String) = JSONObject(Backend.control("stats")).getJSONObject("paths").optInt(path)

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
            else clip.put("duration", 10)
        }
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
