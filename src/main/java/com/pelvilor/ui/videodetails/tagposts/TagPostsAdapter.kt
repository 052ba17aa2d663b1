/*
 * Shows paged posts in a RecyclerView, each row bound by PostViewHolder from the up_next_item
 * layout. submitList bypasses the base adapter and feeds a private AsyncPagedListDiffer, which
 * reports its changes through AdapterListUpdateCallback; getItem and getItemCount both read from
 * that differ. A later list with nothing loaded waits in currentPageList until its weak PagedList
 * callback reports an insertion, then goes to the differ and the callback detaches. A click turns
 * the holder's adapter position back into a post for onClickListener.
 */
package com.pelvilor.ui.videodetails.tagposts

import android.view.View
import android.view.ViewGroup

import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.pelvilor.R
import com.pelvilor.data.model.Post
import com.pelvilor.databinding.UpNextItemBinding
import com.pelvilor.extension.formattedSecondsDuration
import com.pelvilor.extension.formattedSecondsElapsedTime
import com.pelvilor.extension.inflate
import com.pelvilor.extension.load
import com.pelvilor.ui.showdetails.ItemType

/**
 * Row 0 gets the description view type but shows a post like every other row, so the differ's
 * changes reach the adapter at their own positions.
 */
class TagPostsAdapter(val onClickListener: (details: Post) -> kotlin.Unit) : PagedListAdapter<Post, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * The latest list given to submitList, which may not yet be in the differ; onInserted submits
     * it from here.
     */
    private var currentPageList: PagedList<Post>? = null
    private val adapterCallback = AdapterListUpdateCallback(this)
    /**
     * Only insertions are acted on; changes and removals are ignored.
     */
    private var updateCallback: PagedList.Callback = object : PagedList.Callback() {
        override fun onChanged(position: Int, count: Int) {

        }

        override fun onInserted(position: Int, count: Int) {
            // Hands the waiting list to the differ once posts arrive, then detaches so later
            // insertions don't submit it again.
            asyncDiffer.submitList(currentPageList)
            if (currentPageList != null) {
                currentPageList?.removeWeakCallback(this)
            }
        }

        override fun onRemoved(position: Int, count: Int) {

        }
    }

    /**
     * Declared after updateCallback, which reads it only when called, by which time it is set.
     */
    private val asyncDiffer = AsyncPagedListDiffer(adapterCallback,
            AsyncDifferConfig.Builder(diffCallback).build())


    override fun getItemCount(): Int {
        // Counts come from the private differ, because submitList never passes lists to the base
        // adapter.
        return asyncDiffer.itemCount
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ItemType.DESCRIPTION.ordinal
        } else {
            ItemType.POST.ordinal
        }
    }

    override fun getItem(position: Int): Post? {
        return asyncDiffer.getItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored, so both view types get the same PostViewHolder.
        return PostViewHolder(parent.inflate(R.layout.up_next_item)) { position ->
            this.getItem(position)?.also { post ->
                this.onClickListener(post)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item, such as an unloaded placeholder, leaves the holder showing whatever it
        // showed before.
        val item = getItem(position) ?: return
        (holder as? PostViewHolder)?.bind(item)
    }

    override fun submitList(pagedList: PagedList<Post>?) {
        // The first list, or one already holding loaded posts, goes straight to the differ. Other
        // lists wait for an insertion to be reported.
        if (currentPageList == null || (pagedList?.loadedCount ?: 0) > 0) {
            asyncDiffer.submitList(pagedList)
        }
        currentPageList = pagedList
        // For example, a first list with 0 loaded is submitted because currentPageList was null,
        // while a second list with 0 loaded waits here for onInserted.
        pagedList?.addWeakCallback(null, updateCallback)
    }

    class PostViewHolder(view: View, onClickListener: (position: Int) -> kotlin.Unit) : RecyclerView.ViewHolder(view) {

        private val viewBinding: UpNextItemBinding

        init {
            viewBinding = UpNextItemBinding.bind(itemView)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The row is disabled for 1000 ms so repeated taps within a second open the
                    // post only once.
                    itemView.isEnabled = false
                    itemView.postDelayed({ itemView.isEnabled = true }, 1000)
                    // A row being removed or rebound has no position, and opens nothing.
                    if (adapterPosition != RecyclerView.NO_POSITION) onClickListener(adapterPosition)
                }
            })
        }

        fun bind(details: Post) {
            viewBinding.thumbnail.load(details.thumbnailURL)
            // Nullable binding fields are views missing from some configurations of the layout,
            // and ?. skips them.
            viewBinding.duration?.text = details.videoDuration?.formattedSecondsDuration()
            viewBinding.title.text = details.title
            viewBinding.elapsedTime?.text = details.publishedAt?.formattedSecondsElapsedTime()
            // Upper-cased with the device's default locale.
            viewBinding.showTitle?.text = details.show?.title?.toUpperCase()
        }

    }

    companion object {

        /**
         * Sameness and contents are both judged by id alone, so a post whose other fields change
         * under the same id is not rebound.
         */
        val diffCallback = object : DiffUtil.ItemCallback<Post>() {
            override fun areItemsTheSame(oldItem: Post, newItem: Post): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Post, newItem: Post): Boolean {
                return oldItem.id == newItem.id
            }
        }

    }
}
