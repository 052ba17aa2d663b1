package com.pelvilor.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Used to track and assist with networking state and resetting mechanisms throughout data
 * collection.
 */
class FetchManager() {

  /**
   * Stores and manages [NetworkState] throughout networking logic.
   */
  private val mutableNetworkState = MutableLiveData<NetworkState>()

  val networkState: LiveData<NetworkState> = mutableNetworkState

  /**
   * Runs [call], returning its data, or null if an error is encountered - and logs the state of
   * the [networkState].
   */
  suspend fun <T> fetch(call: suspend () -> T): T? {
    return withContext(Dispatchers.IO) {
      try {
        // postValue, not setValue, because this runs on an IO thread.
        mutableNetworkState.postValue(NetworkState.LOADING)
        call().also {
          mutableNetworkState.postValue(NetworkState.LOADED)
        }
      } catch (e: Exception) {
        // Callers get null; the exception is only available through FAILED.
        mutableNetworkState.postValue(NetworkState.FAILED(e))
        null // TODO: Throw actual errors to catch these elsewhere?
      }
    }
  }

  fun reset() {
    // Observers must accept null, the state after a reset.
    mutableNetworkState.postValue(null)
  }
}
