/*
 * On each change notification, reads the music stream volume and posts an AudioState for it
 * through LiveData, comparing against the previous reading.
 */
package com.pelvilor.utils

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import androidx.lifecycle.MutableLiveData

class SettingsContentObserver(
    context: Context,
    handler: Handler
) : ContentObserver(handler) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val mutableAudioState = MutableLiveData<AudioState>()
    /**
     * Set at construction, so the first change is compared against the volume at that moment.
     */
    private var lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    val audioState: MutableLiveData<AudioState> = mutableAudioState

    override fun deliverSelfNotifications(): Boolean {
        return false
    }

    override fun onChange(selfChange: Boolean) {
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Mute and max are checked before direction, so going from 3 to the maximum posts MAX
        // rather than UP; an unchanged volume posts IDLE.
        val state = when {
            volume == 0 -> AudioState.MUTE
            volume == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) -> AudioState.MAX
            volume > lastVolume -> AudioState.UP
            volume < lastVolume -> AudioState.DOWN
            else -> AudioState.IDLE
        }
        lastVolume = volume
        // postValue allows onChange to run off the main thread, but quick successive changes may
        // reach observers as only the last state.
        mutableAudioState.postValue(state)
    }

    enum class AudioState {
        UP,
        DOWN,
        IDLE,
        MUTE,
        MAX
    }
}
