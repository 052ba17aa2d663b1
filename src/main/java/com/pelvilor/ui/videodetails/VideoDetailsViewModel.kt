/*
 * Holds the post shown on the video details screen, its show ID, a list of up-next posts and the
 * state of the last up-next request, each exposed only as read-only LiveData. updatePost must come
 * first, since loadUpNext reads the current post's id and returns at once if there is none.
 * loadUpNext runs the query in viewModelScope and posts LOADING, then LOADED with the mapped list,
 * or FAILED with the thrown exception.
 */
package com.pelvilor.ui.videodetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelvilor.data.API
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post

import kotlinx.coroutines.launch

class VideoDetailsViewModel : ViewModel() {

    private val mutablePost = MutableLiveData<Post>()
    val post: LiveData<Post>
        get() {
            return mutablePost
        }

    private val mutableShowID = MutableLiveData<String?>()
    val showID: LiveData<String?>
        get() {
            return mutableShowID
        }

    private val mutableUpNext = MutableLiveData<List<Post>?>()
    val upNext: LiveData<List<Post>?>
        get() {
            return mutableUpNext
        }

    private val mutableNetworkState = MutableLiveData<NetworkState?>()
    val networkState: LiveData<NetworkState?>
        get() {
            return mutableNetworkState
        }

    init {
        // Observers first see an empty list rather than null.
        mutableUpNext.value = mutableListOf()
    }

    fun updatePost(post: Post?, showID: String?) {
        mutablePost.value = post
        mutableShowID.value = showID
    }

    fun loadUpNext(showID: String?) {
        val postID = post.value?.id ?: return
        viewModelScope.launch {
            try {
                mutableNetworkState.postValue(NetworkState.LOADING)
                val data = API.fetchUpNextQuery(postID, showID)
                mutableNetworkState.postValue(NetworkState.LOADED)
                // Fragments that map to null are dropped and the current post is filtered out. A
                // null response or list posts null.
                mutableUpNext.postValue(data?.upNext?.mapNotNull { postFragment -> Post.mapFromApolloPostFragment(postFragment?.fragments?.postFragment) }?.filter { post -> post.id != postID })
            } catch (e: Exception) {
                mutableNetworkState.postValue(NetworkState.FAILED(e))
            }
        }
    }
}
