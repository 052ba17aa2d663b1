/*
 * Pages a show's posts for the Paging library in blocks of 30, fetching each block on an IO
 * coroutine through FetchManager and mapping API items to Post. loadInitial reads offset 0 and
 * gives next key 1, and each loadAfter turns key k into offset k*30 and returns k+1, so paging
 * only moves forward. loadAfter keeps its last params and callback so retry can repeat it, and
 * invalidate cancels running loads and clears them.
 */
package com.pelvilor.data.datasource.showdetails

import androidx.lifecycle.LiveData
import androidx.paging.PageKeyedDataSource
import com.pelvilor.data.API
import com.pelvilor.data.FetchManager
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShowDetailsDataSource(private val showId: String) : PageKeyedDataSource<Int, Post>() {
    private var lastParams: LoadParams<Int>? = null
    private var lastCallback: LoadCallback<Int, Post>? = null

    private val showDetailsDataSourceJob = SupervisorJob()
    private val showDetailsDataSourceScope =
        CoroutineScope(Dispatchers.IO + showDetailsDataSourceJob)

    private val fetchManager = FetchManager()
    val networkState: LiveData<NetworkState> = fetchManager.networkState

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Post>
    ) {
        showDetailsDataSourceScope.launch {
            val result = fetchData(0)
            result?.let {
                // Previous key 0, next key 1; a null fetch result leaves the callback uncalled.
                callback.onResult(result, 0, 1)
            }
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Post>
    ) {
        // Do nothing
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Post>
    ) {
        showDetailsDataSourceScope.launch {
            // Each page holds 30 items
            val offset = params.key * 30
            val result = fetchData(offset)
            result?.let {
                callback.onResult(result, params.key + 1)
            }
            // Saved even when the fetch returned null, so retry repeats the last attempted page.
            lastParams = params
            lastCallback = callback
        }
    }

    override fun invalidate() {
        super.invalidate()
        // Cancels only the children, so the supervisor job itself stays active.
        showDetailsDataSourceScope.coroutineContext.cancelChildren()
        lastParams = null
        lastCallback = null
    }

    private suspend fun fetchData(offset: Int, limit: Int = 30): List<Post>? {
        return withContext(Dispatchers.IO) {
            val response = fetchManager.fetch { API.fetchShowItemsQuery(showId, offset, limit) }
            // mapNotNull drops null mappings, so a page can hold fewer than 30 posts.
            response?.items?.mapNotNull { item ->
                Post.mapFromApolloPostFragment(item?.fragments?.postFragment)
            }
        }
    }

    fun retry() = lastParams?.let { params ->
        lastCallback?.let { callback ->
            loadAfter(params, callback)
        }
    }
}
