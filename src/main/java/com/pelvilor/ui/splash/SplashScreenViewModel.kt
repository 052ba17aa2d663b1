/*
 * Fetches the first homepage page (page 0) in viewModelScope through fetchManager, converts each
 * entry's post fragment into a Post, and publishes the list on posts, while networkState forwards
 * the fetch manager's state. The splash screen observes both.
 */
package com.pelvilor.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvilor.data.API
import com.pelvilor.data.FetchManager
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post
import fragment.PostFragment
import kotlinx.coroutines.launch
import unnamed.HomepageQuery

class SplashScreenViewModel : ViewModel() {

    private val fetchManager = FetchManager()

    private val mutablePosts: MutableLiveData<ArrayList<Post>> = MutableLiveData()
    val posts: MutableLiveData<ArrayList<Post>> = mutablePosts
    val networkState: LiveData<NetworkState> = fetchManager.networkState

    fun fetchInitialData() {
        viewModelScope.launch {
            val posts = fetchManager.fetch {

                val data: HomepageQuery.Data? = API.fetchHomepageQuery(0)

                data?.homepage?.mapNotNull {

                    val postFragment: PostFragment? = it?.fragments?.postFragment
                    Post.mapFromApolloPostFragment(postFragment)

                }?.let {
                    ArrayList(it)
                }
            }
            // The value posted here can be null if the query returns no data or no homepage, and
            // observers still receive that null.
            mutablePosts.postValue(posts)
        }
    }
}
