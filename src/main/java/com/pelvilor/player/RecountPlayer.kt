/*
 * Holds one lazily created ExoPlayer for the process, built around a shared DefaultTrackSelector
 * whose parameters prefer English text and start with the subtitle renderer disabled. getInstance
 * builds the player on its first call, sets playWhenReady and stores it. destroy releases the
 * player so the next getInstance builds a new one that reuses the same track selector. The
 * audio-focus calls do nothing while no player exists, but the subtitle calls change the selector
 * at any time.
 */
package com.pelvilor.player

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

// Single global player instance for the entire app.
object RecountPlayer {

    @Volatile private var instance: SimpleExoPlayer? = null

    private val audioAttributes by lazy {
        AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build()
    }

    /**
     * The init block and both subtitle methods turn this renderer position on or off through the
     * selector's per-renderer disable flag.
     */
    private const val SUBTITLES_RENDERER_INDEX = 2

    /**
     * Created once with the object and handed to every player built, so subtitle settings made
     * before or between instances carry over.
     */
    val trackSelector = DefaultTrackSelector()

    init {
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setPreferredTextLanguage("en")
                .setSelectUndeterminedTextLanguage(true)
                .setRendererDisabled(SUBTITLES_RENDERER_INDEX, true)
                .build())
    }

    private fun setupPlayer(player: SimpleExoPlayer) {
        player.playWhenReady = true
    }

    private fun createInstance(context: Context): SimpleExoPlayer {
        val player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
        setupPlayer(player)
        this.instance = player
        return player
    }

    /**
     * The fast path skips the lock once a player exists; the second check inside synchronized
     * stops two racing callers from each building a player. The context is only used when
     * creating, and later calls ignore it.
     */
    fun getInstance(context: Context): SimpleExoPlayer = this.instance ?: synchronized(this) {
        this.instance ?: this.createInstance(context)
    }

    fun destroy() {
        // Clearing the field after release makes the next getInstance create a new player instead
        // of returning a released one.
        this.instance?.release()
        this.instance = null
    }

    fun enableAudioFocusRequest() {
        // Passing true lets ExoPlayer handle audio focus itself, using the media and movie
        // attributes built above.
        this.instance?.setAudioAttributes(this.audioAttributes, true)
    }

    fun resetAudioFocusRequest() {
        // The default attributes with the flag off turn the player's own focus handling off again.
        this.instance?.setAudioAttributes(AudioAttributes.DEFAULT, false)
    }

    fun setIsSubtitlesEnabled(isEnabled: Boolean) {
        // Builds on the current parameters, so other settings such as the preferred language are
        // kept.
        this.trackSelector.setParameters(this.trackSelector.parameters.buildUpon().setRendererDisabled(SUBTITLES_RENDERER_INDEX, !isEnabled).build())
    }

    fun toggleSubtitleEnabled() {
        val parameters = trackSelector.parameters
        // Writes the inverse of the current flag: a disabled renderer (true) becomes enabled
        // (false), and the reverse.
        this.trackSelector.setParameters(this.trackSelector.parameters.buildUpon().setRendererDisabled(SUBTITLES_RENDERER_INDEX, !parameters.getRendererDisabled(SUBTITLES_RENDERER_INDEX)).build())
    }
}
