/*
 * Loads one post by id and the id of the first homepage item, and exposes both as LiveData. Both
 * loads run in viewModelScope through a FetchManager. Only the post load uses the shared
 * fetchManager, whose networkState the UI observes and can reset.
 */
package com.pelvilor.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.apollographql.apollo.exception.ApolloException
import com.pelvilor.data.API
import com.pelvilor.data.FetchManager
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post

import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    internal val fetchManager = FetchManager()

    internal val mutablePost = MutableLiveData<Post>()
    val post: LiveData<Post> = mutablePost
    /**
     * postValue(null) lets observers see that no post is selected.
     */
    fun clearPost() {
        mutablePost.postValue(null)
    }

    fun fetchPost(postId: String) {
        viewModelScope.launch {
            val result = fetchManager.fetch {
                val result = API.fetchPostById(postId)
                // Throwing here turns a missing post fragment into a fetch failure, so the shared
                // manager reports it rather than posting an empty post.
                if (result?.item?.fragments?.postFragment == null)
                    throw ApolloException(NOT_EXIST_ERROR)
                else
                    result
            } ?: return@launch
            // When fetch returns null, or the result has no item, nothing is posted and post keeps
            // its previous value.
            val item = result.item ?: return@launch
            mutablePost.postValue(Post.mapFromApolloPostFragment(item.fragments.postFragment))
        }
    }

    internal val mutableFirstVideoId = MutableLiveData<String?>()
    val firstVideoId: LiveData<String?> = mutableFirstVideoId
    fun fetchInitialData() {
        viewModelScope.launch {
            // Its own manager: its states would overwrite a deep-linked post's FAILED in networkState.
            FetchManager().fetch {
                // Offset 0 and limit 1 ask only for the first homepage entry. An empty list posts
                // nothing, while a missing fragment posts a null id.
                val result = API.fetchHomepageQuery(offset = 0, limit = 1)
                result?.homepage?.firstOrNull()?.let {
                    mutableFirstVideoId.postValue(it.fragments.postFragment?.id)
                }
            }
        }
    }

    /**
     * This reflects only fetchPost, because fetchInitialData uses its own FetchManager.
     */
    val networkState: LiveData<NetworkState> = fetchManager.networkState
    fun resetFetchManager() {
        fetchManager.reset()
    }

    companion object {
        private const val NOT_EXIST_ERROR = "Post does not exist"
    }
}
