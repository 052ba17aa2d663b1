/*
 * Player states, parceled by constant name rather than by ordinal.
 */
package com.pelvilor.player

import android.os.Parcel
import android.os.Parcelable

enum class PlaybackStatus : Parcelable {
  LOADING,
  STOPPED,
  IDLE,
  PLAYING,
  PAUSED;

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
  }

  companion object CREATOR : Parcelable.Creator<PlaybackStatus> {
    override fun createFromParcel(`in`: Parcel): PlaybackStatus {
      // An unknown name makes valueOf throw IllegalArgumentException, and a null string throws
      // NullPointerException.
      return valueOf(`in`.readString()!!)
    }

    override fun newArray(size: Int): Array<PlaybackStatus?> {
      return arrayOfNulls(size)
    }
  }

}
