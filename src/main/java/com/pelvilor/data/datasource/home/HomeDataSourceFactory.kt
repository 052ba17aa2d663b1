/*
 * Builds a new HomeDataSource whenever Paging asks, each with the same initial list and listener,
 * and publishes it through homeDataSource so observers can reach the current source's networkState
 * and retry.
 */
package com.pelvilor.data.datasource.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.pelvilor.data.model.Post
import com.pelvilor.ui.common.StickyItem

class HomeDataSourceFactory(
	private val initialList: ArrayList<Post>? = null,
	private val onNewItemListener: HomeDataSource.OnNewItemListener? = null
): DataSource.Factory<Int, StickyItem>() {
	private val mutableHomeDataSource = MutableLiveData<HomeDataSource>()
	val homeDataSource: LiveData<HomeDataSource> = mutableHomeDataSource
	
	override fun create(): DataSource<Int, StickyItem> {
		val homeDataSource = HomeDataSource(initialList = initialList, onNewItemListener = onNewItemListener)
		// postValue is used because create may run off the main thread, so observers receive the
		// new source later.
		mutableHomeDataSource.postValue(homeDataSource)
		return homeDataSource
	}
}
