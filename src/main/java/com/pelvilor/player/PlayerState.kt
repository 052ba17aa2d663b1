/*
 * Parcelable holder whose write and read sides must stay in step: the position goes out as one
 * long and comes back as one long.
 */
package com.pelvilor.player

import android.os.Parcel
import android.os.Parcelable

/**
 * Saved playback position of the player.
 */
data class PlayerState(val playbackPosition: Long) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    parcel.writeLong(playbackPosition)
  }

  companion object CREATOR : Parcelable.Creator<PlayerState> {
    override fun createFromParcel(`in`: Parcel): PlayerState {
      // Reads in the same order that writeToParcel wrote.
      return PlayerState(`in`.readLong())
    }

    override fun newArray(size: Int): Array<PlayerState?> {
      return arrayOfNulls(size)
    }
  }

}
