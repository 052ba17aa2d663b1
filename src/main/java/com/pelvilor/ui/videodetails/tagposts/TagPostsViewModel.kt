/*
 * Builds the paged list of posts for one tag and tracks the network state of its loading. The
 * caller sets tag and then calls init. init wires a data source factory into LivePagedListBuilder,
 * asking for 60 posts first and 30 per page after that, with no placeholders.
 */
package com.pelvilor.ui.videodetails.tagposts

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.pelvilor.data.NetworkState
import com.pelvilor.data.datasource.tagsposts.TagsPostsDataSource
import com.pelvilor.data.datasource.tagsposts.TagsPostsDataSourceFactory
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Tag

class TagPostsViewModel : ViewModel() {
    private lateinit var tagsPostsSourceFactory: TagsPostsDataSourceFactory
    lateinit var posts: LiveData<PagedList<Post>>
    lateinit var liveDataTagsPostsDataSource: LiveData<TagsPostsDataSource>
    lateinit var networkState: LiveData<NetworkState>
    var tag: Tag? = null
    var currentPost: Post? = null

    fun init() {
        // A view created again keeps the lists already loaded.
        if (::posts.isInitialized) return
        // If tag is still null, nothing is built. The lateinit properties then stay unset, and
        // reading them throws.
        tag?.let { tag ->
            val pagedListConfig = PagedList.Config.Builder()
                .setPageSize(30)
                .setInitialLoadSizeHint(60)
                .setEnablePlaceholders(false)
                .build()
            tagsPostsSourceFactory =
                TagsPostsDataSourceFactory(tag)
            liveDataTagsPostsDataSource = tagsPostsSourceFactory.tagsPostsDataSource
            // switchMap moves to the networkState of each data source the factory's LiveData
            // emits, so observers keep a single LiveData even when the source is replaced.
            networkState = Transformations.switchMap(liveDataTagsPostsDataSource) {
                it.networkState
            }
            posts = LivePagedListBuilder(tagsPostsSourceFactory, pagedListConfig).build()
        }
    }

}
