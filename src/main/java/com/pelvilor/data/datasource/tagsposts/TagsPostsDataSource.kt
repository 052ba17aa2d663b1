/*
 * Loads posts for one tag page by page for the Paging library, running each request in an IO
 * coroutine scope. Initial and later loads both go through fetchData, whose FetchManager publishes
 * network state. loadAfter records its arguments so retry can repeat the last append, and
 * invalidate cancels pending loads and clears them.
 */
package com.pelvilor.data.datasource.tagsposts

import androidx.lifecycle.LiveData
import androidx.paging.PageKeyedDataSource

import com.pelvilor.data.API
import com.pelvilor.data.FetchManager
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Tag

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TagsPostsDataSource(val tag: Tag) : PageKeyedDataSource<Int, Post>() {
    private val tagsPostsDataSourceJob = SupervisorJob()
    /**
     * The SupervisorJob keeps one failed load from cancelling the scope; invalidate cancels only
     * its children.
     */
    private val tagsPostsDataSourceScope = CoroutineScope(Dispatchers.IO + tagsPostsDataSourceJob)
    private var lastParams: LoadParams<Int>? = null
    private var lastCallback: LoadCallback<Int, Post>? = null

    internal val fetchManager = FetchManager()
    val networkState: LiveData<NetworkState> = fetchManager.networkState

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Post>) {
        tagsPostsDataSourceScope.launch {
            // Key 0 serves as both the offset of the first page and its page index; the next key,
            // 1, maps to offset 30 in loadAfter.
            val key = 0
            // When fetchData yields null the callback is never called, so the page stays unloaded.
            fetchData(key)?.let {
                callback.onResult(it, key, key + 1)
            }
        }
    }

    /**
     * Leaves the callback uncalled, so no page is ever loaded before the first one.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Post>) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Post>) {
        tagsPostsDataSourceScope.launch {
            // Page keys map to offsets in steps of the default page size
            val offset = params.key * 30
            fetchData(offset)?.let {
                callback.onResult(it, params.key + 1)
            }
            // Stored whether or not the fetch returned data, so retry repeats this exact append.
            lastParams = params
            lastCallback = callback
        }
    }

    override fun invalidate() {
        super.invalidate()
        tagsPostsDataSourceScope.coroutineContext.cancelChildren()
        lastParams = null
        lastCallback = null
    }

    /**
     * Yields null when the fetch result or its items are null; mapNotNull drops posts whose
     * fragment maps to null.
     */
    private suspend fun fetchData(offset: Int, limit: Int = 30): List<Post>? = withContext(Dispatchers.IO) {
        fetchManager.fetch {
            tag.text?.let { API.fetchTagItems(it, offset, limit) }
        }?.items?.mapNotNull {
            Post.mapFromApolloPostFragment(it?.fragments?.postFragment)
        }
    }

    /**
     * Returns null if no append has run since creation or the last invalidate; otherwise reruns
     * that append and returns Unit.
     */
    fun retry(): Unit? {
        val params = lastParams ?: return null
        val callback = lastCallback ?: return null
        loadAfter(params, callback)
        return Unit
    }
}
