/*
 * Builds a new ShowDetailsDataSource for the show on each create call and posts it to LiveData, so
 * observers can reach the current source's networkState and retry.
 */
package com.pelvilor.data.datasource.showdetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.pelvilor.data.model.Post

class ShowDetailsDataSourceFactory(private val showId: String): DataSource.Factory<Int, Post>() {

    private val mutableShowDetailsDataSource = MutableLiveData<ShowDetailsDataSource>()
    val showDetailsDataSource: LiveData<ShowDetailsDataSource> = mutableShowDetailsDataSource

    override fun create(): DataSource<Int, Post> =
        ShowDetailsDataSource(showId).also { mutableShowDetailsDataSource.postValue(it) }

}
