/*
 * Builds the paged home feed. init creates a data source factory from an optional initial list and
 * new-item listener, then exposes that factory's current source. networkState follows whichever
 * source is current, and the paged list is built from the same factory. The lateinit properties
 * throw if they are read before init.
 */
package com.pelvilor.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.pelvilor.data.NetworkState
import com.pelvilor.data.datasource.home.HomeDataSource
import com.pelvilor.data.datasource.home.HomeDataSourceFactory
import com.pelvilor.data.model.Post
import com.pelvilor.ui.common.StickyItem

class HomeViewModel : ViewModel() {
    lateinit var liveDataHomeDataSource: LiveData<HomeDataSource>
    lateinit var networkState: LiveData<NetworkState>
    lateinit var posts: LiveData<PagedList<StickyItem>>

    private var homeDataSourceFactory: HomeDataSourceFactory? = null

    fun init(
            initialList: ArrayList<Post>? = null,
            onNewItemListener: HomeDataSource.OnNewItemListener? = null
    ) {
        // Pages hold 30 items and the first load asks for 60, covering two pages; with
        // placeholders off, the list holds only loaded items.
        val pagedListConfig = PagedList.Config.Builder()
                .setPageSize(30)
                .setInitialLoadSizeHint(60)
                .setEnablePlaceholders(false)
                .build()

        homeDataSourceFactory = HomeDataSourceFactory(
                initialList,
                onNewItemListener
        )

        liveDataHomeDataSource = homeDataSourceFactory!!.homeDataSource

        networkState = Transformations.switchMap(
                liveDataHomeDataSource,
                HomeDataSource::networkState
        )

        posts = LivePagedListBuilder(
                homeDataSourceFactory!!,
                pagedListConfig
        ).build()
    }
}
