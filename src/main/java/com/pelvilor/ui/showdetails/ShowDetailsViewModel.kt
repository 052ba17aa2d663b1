/*
 * Builds the paged post feed and its network state for one show. init must run before any lateinit
 * property is read. networkState is mapped with switchMap, so it always follows the source that
 * the factory's LiveData holds at that moment.
 */
package com.pelvilor.ui.showdetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.pelvilor.data.NetworkState
import com.pelvilor.data.datasource.showdetails.ShowDetailsDataSource
import com.pelvilor.data.datasource.showdetails.ShowDetailsDataSourceFactory
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Show

class ShowDetailsViewModel : ViewModel() {
  lateinit var networkState: LiveData<NetworkState>
  lateinit var posts: LiveData<PagedList<Post>>
  lateinit var show: Show

  private lateinit var showDetailsSourceFactory: ShowDetailsDataSourceFactory

  lateinit var liveDataShowDetailsDataSource: LiveData<ShowDetailsDataSource>

  fun init(show: Show) {

    // A show with a null id skips the whole block, so every property stays uninitialised and
    // reading one throws.
    show.id?.let { showId ->
      val pagedListConfig = PagedList.Config.Builder()
          .setPageSize(30)
          .setInitialLoadSizeHint(60)
          .setEnablePlaceholders(false)
          .build()

      showDetailsSourceFactory = ShowDetailsDataSourceFactory(showId)
      liveDataShowDetailsDataSource = showDetailsSourceFactory.showDetailsDataSource
      networkState = Transformations.switchMap<ShowDetailsDataSource, NetworkState>(liveDataShowDetailsDataSource, ShowDetailsDataSource::networkState)
      posts = LivePagedListBuilder(showDetailsSourceFactory, pagedListConfig).build()
      this.show = show
    }
  }
}
