/*
 * Holds the state behind a wire screen: the network state and post list, both taken from a
 * WireDataProvider, plus the latest TDR post, which it fetches itself. init must run first,
 * because it builds the provider, takes over the provider's LiveData and starts the first TDR
 * fetch. The polling and update-count calls then pass straight through to that provider.
 */
package com.pelvilor.ui.wire

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvilor.data.API
import com.pelvilor.data.NetworkState
import com.pelvilor.data.datasource.wire.WireDataProvider
import com.pelvilor.data.model.Post
import com.pelvilor.ui.common.StickyItem
import com.pelvilor.utils.ImagePreloader
import kotlinx.coroutines.launch

class WireViewModel : ViewModel() {

    /**
     * Set only in init, so calling startPolling, stopPolling or resetUpdateCount before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var wireDataProvider: WireDataProvider
    lateinit var networkState: LiveData<NetworkState>
    lateinit var wirePosts: LiveData<ArrayList<StickyItem>>

    private val mutableTDRPost = MutableLiveData<Post>()
    val tdrPost: LiveData<Post> get() = mutableTDRPost

    fun init(imagePreloader: ImagePreloader) {
        wireDataProvider = WireDataProvider(imagePreloader)
        networkState = wireDataProvider.networkState
        wirePosts = wireDataProvider.wirePosts
        fetchLastTDR()
    }

    fun startPolling() {
        wireDataProvider.startPolling()
    }

    fun stopPolling() {
        wireDataProvider.stopPolling()
    }

    fun fetchLastTDR() {
        viewModelScope.launch {
            try {
                val lastPost = API.fetchLastTDR()
                // A null result is ignored, and a post whose id matches the current one is not
                // posted again, so observers are not notified twice for the same post.
                if (lastPost != null && lastPost.id != tdrPost.value?.id)
                    mutableTDRPost.postValue(lastPost)
            } catch (e: Exception) {
                // A failed fetch keeps the current post
            }
        }
    }

    fun resetUpdateCount() {
        wireDataProvider.resetUpdateCount()
    }

    val updateCount: Int get() {
        // Returns 0 before init instead of throwing, so this can be read at any time.
        return if (this::wireDataProvider.isInitialized) wireDataProvider.updateCount else 0
    }
}
