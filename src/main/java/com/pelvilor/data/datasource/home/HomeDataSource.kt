/*
 * Pages home-feed posts for the Paging library, turning each fetched page into post items with a
 * date header item before each new day. loadInitial either serves the supplied list once or
 * fetches from offset 0, and loadAfter fetches 30 posts per page key. lastHeader carries the last
 * day across pages, so a day that spans two pages gets only one header. invalidate cancels running
 * loads and clears that state, and retry repeats the last append.
 */
package com.pelvilor.data.datasource.home

import androidx.lifecycle.LiveData
import androidx.paging.PageKeyedDataSource
import com.apollographql.apollo.exception.ApolloException
import com.pelvilor.data.API
import com.pelvilor.data.FetchManager
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post
import com.pelvilor.extension.formattedHeaderDate
import com.pelvilor.ui.common.StickyItem
import com.pelvilor.ui.home.HomePostHeaderStickyItem
import com.pelvilor.ui.home.HomePostStickyItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeDataSource(
	val initialList: ArrayList<Post>? = null,
	private val onNewItemListener: OnNewItemListener? = null
): PageKeyedDataSource<Int, StickyItem>() {
	companion object {
		/**
		 * Shared by every instance, so once the supplied list has been served, data sources
		 * created after invalidation fetch instead.
		 */
		var initialUsed = false
		const val EMPTY_DATA_MESSAGE = "Empty data"
	}
	
	/**
	 * A SupervisorJob keeps one failed load from cancelling the scope, so later loads can still
	 * launch.
	 */
	private val homeDataSourceJob = SupervisorJob()
	private val homeDataSourceScope = CoroutineScope(Dispatchers.IO + homeDataSourceJob)
	private var lastParams: LoadParams<Int>? = null
	private var lastCallback: LoadCallback<Int, StickyItem>? = null
	private var lastHeader: String = ""
	
	internal val fetchManager = FetchManager()
	val networkState: LiveData<NetworkState> = fetchManager.networkState
	
	
	override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, StickyItem>) {
		homeDataSourceScope.launch {
			val list = if (!initialUsed && initialList != null) {
				addHeaders(initialList).also {
					initialUsed = true
				}
			} else {
				fetchData()
			}
			list?.let {
				// The listener gets the first post item, skipping the leading header, or null if
				// the list has no posts.
				onNewItemListener?.onNewFirstItem(homePostStickyItem = it.find { item -> item is HomePostStickyItem } as? HomePostStickyItem)
				// Next key 1 makes the first loadAfter fetch offset 30.
				callback.onResult(it, 0, 1)
			}
		}
	}
	
	override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, StickyItem>) {
		homeDataSourceScope.launch {
			// Key k maps to offset 30 * k, so key 2 fetches posts 60 to 89 at the default limit.
			fetchData(offset = 30 * params.key)?.also {
				callback.onResult(it, params.key+1)
			}
			// These are stored even when the fetch returned null, so retry() re-runs this page.
			lastParams = params
			lastCallback = callback
		}
	}
	
	override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, StickyItem>) {}
	
	override fun invalidate() {
		homeDataSourceScope.coroutineContext.cancelChildren()
		// Clearing lastHeader lets the next first page start with its own header.
		lastHeader = ""
		lastParams = null
		lastCallback = null
		super.invalidate()
	}
	

	
	/**
	 * Does nothing until a loadAfter has run since the last invalidate.
	 */
	fun retry() = lastParams?.let { lastParams -> lastCallback?.let { lastCallback -> loadAfter(lastParams, lastCallback) } }

	internal suspend fun fetchData(offset: Int = 0, limit: Int = 30) = withContext(Dispatchers.IO) {
		val response = fetchManager.fetch {
			with(API.fetchHomepageQuery(offset = offset, limit = limit)) {
				// An empty homepage is thrown as an ApolloException with EMPTY_DATA_MESSAGE rather
				// than returned.
				if (this?.homepage?.isEmpty() == true) {
					throw ApolloException(EMPTY_DATA_MESSAGE)
				} else {
					return@fetch this
				}
			}
		}
		
		response?.homepage?.mapNotNull {
			Post.mapFromApolloPostFragment(postFragment = it?.fragments?.postFragment)
		}?.let { addHeaders(ArrayList(it)) }
	}
	
	// Inserts a date header before each run of posts published on a new day
	internal fun addHeaders(itemsList: ArrayList<Post>): ArrayList<StickyItem> {
		val stickyList = ArrayList<StickyItem>(itemsList.map { HomePostStickyItem(post = it) })
		
		var counter = 0
		var previousHeader = ""
		stickyList.map { (it as? HomePostStickyItem)?.post?.publishedAt?.formattedHeaderDate() }.forEachIndexed { i, text ->
			text?.takeIf { previousHeader != it && it != lastHeader }?.also {
				// Index i counts posts only, because the dates come from a snapshot taken before
				// insertion, and counter shifts it past the headers already added; for posts Mon,
				// Mon, Tue, the headers go in at 0 and 3.
				stickyList.add(i+counter, HomePostHeaderStickyItem(title = text))
				counter++
				previousHeader = it
			}
		}
		// A page with no header of its own continues the last day, which it keeps.
		lastHeader = previousHeader.ifEmpty { lastHeader }
		return stickyList
	}
	
	interface OnNewItemListener {
		fun onNewFirstItem(homePostStickyItem: HomePostStickyItem?)
	}
}
