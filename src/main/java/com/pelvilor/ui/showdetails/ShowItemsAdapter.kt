package com.pelvilor.ui.showdetails

import android.view.View
import android.view.ViewGroup
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.pelvilor.R
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Show
import com.pelvilor.databinding.ShowDescriptionItemBinding
import com.pelvilor.databinding.UpNextItemBinding
import com.pelvilor.extension.formattedSecondsDuration
import com.pelvilor.extension.formattedSecondsElapsedTime
import com.pelvilor.extension.inflate
import com.pelvilor.extension.load

/**
 * Row 0 is always the show description; post i sits at adapter row i + 1.
 */
class ShowItemsAdapter(
    private val show: Show,
    val onClickListener: (Post) -> Unit
) : PagedListAdapter<Post, RecyclerView.ViewHolder>(diffCallback) {

  companion object {
    /**
     * Items are matched by id, and a matched post whose fields changed is rebound.
     */
    val diffCallback = object : DiffUtil.ItemCallback<Post>() {
      override fun areItemsTheSame(oldItem: Post, newItem: Post): Boolean
          = oldItem.id == newItem.id

      override fun areContentsTheSame(oldItem: Post, newItem: Post): Boolean
          = oldItem == newItem
    }
  }

  private var currentPageList: PagedList<Post>? = null
  private var updateCallback: PagedList.Callback
  private val adapterCallback: AdapterListUpdateCallback
  private val listUpdateCallback: ListUpdateCallback
  private val asyncDiffer: AsyncPagedListDiffer<Post>

  init {

    // A list that arrives empty while another is held reaches the differ only once it reports
    // inserted items; then this callback detaches itself.
    updateCallback = object : PagedList.Callback() {
      override fun onChanged(position: Int, count: Int) {}

      override fun onInserted(position: Int, count: Int) {
        asyncDiffer.submitList(currentPageList)
        currentPageList?.removeWeakCallback(this)
      }

      override fun onRemoved(position: Int, count: Int) {}
    }

    adapterCallback = AdapterListUpdateCallback(this)
    // Differ positions exclude the description row, so each is shifted by one: a differ insert at
    // 0 becomes an adapter insert at 1.
    listUpdateCallback = object : ListUpdateCallback {
      override fun onChanged(position: Int, count: Int, payload: Any?) {
        adapterCallback.onChanged(position + 1, count, payload)
      }

      override fun onMoved(fromPosition: Int, toPosition: Int) {
        adapterCallback.onMoved(fromPosition + 1, toPosition + 1)
      }

      override fun onInserted(position: Int, count: Int) {
        adapterCallback.onInserted(position + 1, count)
      }

      override fun onRemoved(position: Int, count: Int) {
        adapterCallback.onRemoved(position + 1, count)
      }
    }

    asyncDiffer = AsyncPagedListDiffer(listUpdateCallback, AsyncDifferConfig.Builder<Post>(diffCallback).build())
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    if (viewType == ItemType.POST.ordinal) {
      return ItemViewHolder(parent.inflate(R.layout.up_next_item), onClickListener = { position ->
        getItem(position)?.let { post ->
          onClickListener(post)
        }
      })
    }
    // Default to DESCRIPTION, which always shows in the top position of the list.
    return DescriptionViewHolder(parent.inflate(R.layout.show_description_item))
  }

  /**
   * For example, 30 loaded posts give 31 rows.
   */
  override fun getItemCount() = asyncDiffer.itemCount + 1 // Add one for the show description

  override fun getItemViewType(position: Int): Int = if (position == 0) {
    ItemType.DESCRIPTION
  } else {
    ItemType.POST
  }.ordinal

  override fun getItem(position: Int): Post? {
    // Meant for rows 1 and above; row 0 has no post.
    return asyncDiffer.getItem(position - 1)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ItemViewHolder) {
      // getItem adjusts the position for the show description
      getItem(position)?.let { holder.bind(it) }
    }
  }

  override fun submitList(pagedList: PagedList<Post>?) {
    // A list arriving while none is held, or one already holding loaded posts, goes to the
    // differ at once; others wait for updateCallback.
    if (currentPageList == null || (pagedList?.loadedCount ?: 0) > 0) {
      asyncDiffer.submitList(pagedList)
    }
    currentPageList = pagedList
    // A null list is recorded, so the next submitted list goes to the differ at once.
    if (pagedList == null) {
      return
    }
    // Weak, so the adapter does not keep the list alive; with a null snapshot, items already
    // loaded fire no onInserted, only later loads do.
    pagedList.addWeakCallback(null, updateCallback)
  }

  class ItemViewHolder(view: View, onClickListener: (Int) -> Unit) : RecyclerView.ViewHolder(view) {
    private val viewBinding: UpNextItemBinding

    init {
      viewBinding = UpNextItemBinding.bind(itemView)
      // Disable the item for a second after a click to ignore repeated taps
      itemView.setOnClickListener {
        // The row is re-enabled after 1000 ms, and taps in between are ignored.
        itemView.isEnabled = false
        itemView.postDelayed({ itemView.isEnabled = true }, 1000)
        // A row being removed or rebound has no position, and opens nothing.
        if (adapterPosition != RecyclerView.NO_POSITION) onClickListener(adapterPosition)
      }
    }

    fun bind(post: Post) {
      with (post) {
        viewBinding.thumbnail.load(thumbnailURL)

        viewBinding.title.setText(this.title)
        viewBinding.duration?.setText(this.videoDuration?.formattedSecondsDuration())
        viewBinding.elapsedTime?.setText(this.publishedAt?.formattedSecondsElapsedTime())
        viewBinding.showTitle?.visibility = View.GONE
      }
    }
  }

  inner class DescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val viewBinding: ShowDescriptionItemBinding = ShowDescriptionItemBinding.bind(itemView)

    init {
      // Inner so it can read the adapter's show; the text is set once when the holder is created.
      viewBinding.root.setText(show.description)
    }
  }
}
