/*
 * Polls a live-video query on a timer and publishes a merged list with date headers for a
 * sticky-header adapter. startPolling fetches at once, and the runnable then reposts itself every
 * 20 seconds on the handler until stopPolling removes it. Each fetch runs in an IO coroutine
 * through FetchManager, which also supplies networkState. Videos whose id is new are put in front
 * of those already shown and counted in updateCount. The list, with headers added, is then posted
 * to wirePosts.
 */
package com.pelvilor.data.datasource.wire

import android.os.Handler

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.apollographql.apollo.exception.ApolloException
import com.pelvilor.data.API
import com.pelvilor.data.FetchManager
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.LiveVideo
import com.pelvilor.extension.formattedHeaderDate
import com.pelvilor.ui.common.StickyItem
import com.pelvilor.ui.wire.WirePostAdapter
import com.pelvilor.utils.ImagePreloader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import unnamed.LiveQuery

class WireDataProvider(
    private val imagePreloader: ImagePreloader? = null
) {

    /**
     * Counts videos added since the last resetUpdateCount; it is written from IO coroutines.
     */
    @Volatile
    var updateCount = 0

    private val job = Job()

    private val coroutineScope = CoroutineScope(Dispatchers.IO + job)

    companion object {
        private const val POLLING_DELAY = 20 * 1000L
        const val EMPTY_DATA_MESSAGE = "Empty data"
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the provider must be built
     * on a thread that has one.
     */
    private val handler: Handler = Handler()

    private val pollingRunnable: Runnable = object : Runnable {
        override fun run() {
            fetch()
            handler.postDelayed(this, POLLING_DELAY)
        }
    }

    private val mutableWirePostsLiveData = MutableLiveData<ArrayList<StickyItem>>()
    val wirePosts: LiveData<ArrayList<StickyItem>> = mutableWirePostsLiveData

    private val fetchManager = FetchManager()
    val networkState: LiveData<NetworkState> = fetchManager.networkState

    fun startPolling() {
        // Clearing pending posts first stops a second repeating chain from starting when
        // startPolling is called twice.
        handler.removeCallbacks(pollingRunnable)
        pollingRunnable.run()
    }

    fun stopPolling() {
        handler.removeCallbacks(pollingRunnable)
    }

    fun resetUpdateCount() {
        updateCount = 0
    }

    fun fetch() {
        coroutineScope.launch {
            val fetchResult: LiveQuery.Data? = fetchManager.fetch {
                val result = API.fetchLiveVideos()
                // An empty live list is raised as an exception inside fetchManager.fetch, so it is
                // handled as a failed fetch; a null result simply passes through as null.
                if (result?.live?.isEmpty() == true) {
                    throw ApolloException(EMPTY_DATA_MESSAGE)
                } else {
                    result
                }
            }
            fetchResult?.live?.let { videos ->
                val newItems = videos.mapNotNull { video ->
                    LiveVideo.mapFromLiveVideoFragment(video?.fragments?.liveVideoFragment)
                }
                // If nothing maps, the current value stays unchanged.
                if (newItems.isNotEmpty()) {
                    updateCurrentList(ArrayList(newItems))
                }
            }
        }
    }

    private fun preloadImages(list: List<LiveVideo>) {
        imagePreloader?.apply {
            coroutineScope.launch {
                list.mapNotNull { it.thumbnailURL }.forEach {
                    load(it)
                }
            }
        }
    }

    private fun updateCurrentList(newItems: ArrayList<LiveVideo>) {
        val oldItems = arrayListOf<LiveVideo>()
        wirePosts.value?.filterIsInstance<WirePostAdapter.WirePostSticky.WirePostStickyItem>()
            ?.forEach { oldItems.add(it.liveVideo) }

        // Example: shown [B, C] and fetched [A, B] give inserted [A] and newData [A, B, C]. Videos
        // missing from a fetch are kept.
        val insertedItems = newItems.filter { newVideo ->
            oldItems.none { oldVideo -> oldVideo.id == newVideo.id }
        }
        if (insertedItems.isNotEmpty()) {
            // Thumbnails are preloaded for the whole fetched list, not only the inserted videos.
            preloadImages(newItems)

            val newData = arrayListOf<LiveVideo>().apply {
                addAll(0, insertedItems)
                addAll(oldItems)
            }

            // New items are only counted once a previous list has been loaded
            if (newData.size != insertedItems.size) {
                // With 2 old videos and 1 inserted, the sizes are 3 and 1, so the count rises by
                // 1.
                updateCount += insertedItems.size
            }

            val newResult = ArrayList(newData.toList())
            // postValue is used because this runs on an IO thread.
            mutableWirePostsLiveData.postValue(addHeaders(newResult))
        }
    }

    private fun addHeaders(itemsList: List<LiveVideo>): ArrayList<StickyItem> {
        val entireList = ArrayList<StickyItem>(itemsList.map { WirePostAdapter.WirePostSticky.WirePostStickyItem(it) })
        val headerItems = entireList
            .map { item ->
                (item as? WirePostAdapter.WirePostSticky.WirePostStickyItem)?.liveVideo?.publishedAt?.let {
                    it.formattedHeaderDate()
                }
            }
        var headerRow = ""
        var index = 0
        // index shifts each position by the headers already inserted. Example: dates [D1, D1, D2]
        // give [H1, v1, v2, H2, v3]. Videos with no date get no header.
        headerItems.forEachIndexed { position, date ->
            date?.let {
                if (headerRow != it) {
                    headerRow = it
                    entireList.add(
                        position + index, WirePostAdapter.WirePostSticky.WirePostStickyHeader(headerRow)
                    )
                    index++
                }
            }
        }
        return entireList
    }
}
