package com.pelvilor.data

/**
 * Basic state trackers for the fetch lifecycle, as posted by [FetchManager].
 */
sealed class NetworkState {

  /**
   * LOADED and LOADING are singletons and compare by identity.
   */
  object LOADED : NetworkState()

  object LOADING : NetworkState()

  /**
   * Two FAILED values are equal only when their exceptions are equal.
   */
  data class FAILED(val exception: Exception) : NetworkState()
}
