/*
 * Builds a fresh TagsPostsDataSource for the tag each time Paging calls create, and exposes the
 * newest one as LiveData so observers can read its network state and call retry.
 */
package com.pelvilor.data.datasource.tagsposts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Tag

class TagsPostsDataSourceFactory(val tag: Tag) : DataSource.Factory<Int, Post>() {
    private val mutableTagPostsDataSource = MutableLiveData<TagsPostsDataSource>()
    val tagsPostsDataSource: LiveData<TagsPostsDataSource>
        get() = mutableTagPostsDataSource

    override fun create(): DataSource<Int, Post> {
        val source = TagsPostsDataSource(tag)
        // postValue is used because create may run off the main thread.
        mutableTagPostsDataSource.postValue(source)
        return source
    }
}
