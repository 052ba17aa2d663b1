/*
 * A RecyclerView adapter that lists posts: when not fullscreen, the first row shows the current
 * post's metadata (title, show, date, description, share button and tags), and every other row is
 * an up-next entry. updateData rebuilds the single items list and the isFullscreen flag together
 * and redraws everything. getItemViewType reads that flag to choose each row's type, and
 * onCreateViewHolder builds the matching holder. Clicks go back out through the constructor
 * callbacks, and a file-level helper debounces them.
 */
package com.pelvilor.ui.videodetails

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvilor.R
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Show
import com.pelvilor.data.model.Tag
import com.pelvilor.databinding.UpNextItemBinding
import com.pelvilor.databinding.VideoDetailsMetadataItemBinding
import com.pelvilor.extension.capitalized
import com.pelvilor.extension.formattedHeaderDate
import com.pelvilor.extension.formattedSecondsDuration
import com.pelvilor.extension.formattedSecondsElapsedTime
import com.pelvilor.extension.inflate
import com.pelvilor.extension.load
import com.pelvilor.extension.setTouchAlphaFeedback
import java.util.Locale

class UpNextAdapter(
    val onClickListener: (Post) -> Unit,
    val onShareClick: (Post) -> Unit,
    val onTagClick: (Tag) -> Unit,
    val onShowClick: (Show) -> Unit = {},
    private var isFullscreen: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private enum class ItemViewType {
        METADATA, UP_NEXT
    }

    // When not fullscreen and a current post exists, index 0 holds that post and the up-next posts
    // follow; otherwise it holds only up-next posts.
    private val items = arrayListOf<Post>()

    // The up-next holder gets a position-to-post lambda, so items is indexed at click time rather
    // than when the holder is created.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ItemViewType.METADATA.ordinal)
            VideoDetailsMetadataViewHolder(
                parent.inflate(R.layout.video_details_metadata_item),
                onShowClick = onShowClick
            )
        else UpNextViewHolder(parent.inflate(R.layout.up_next_item)) { onClickListener(items[it]) }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoDetailsMetadataViewHolder && !isFullscreen)
            holder.bind(items[position])
        else if (holder is UpNextViewHolder)
            holder.bind(items[position])
    }

    // With a current post and three up-next posts, not fullscreen, there are 4 items: position 0
    // is METADATA and positions 1–3 are UP_NEXT. In fullscreen, every position is UP_NEXT.
    override fun getItemViewType(position: Int) = when {
        isFullscreen -> ItemViewType.UP_NEXT.ordinal
        position == 0 -> ItemViewType.METADATA.ordinal
        else -> ItemViewType.UP_NEXT.ordinal
    }

    // The flag is set before notifyDataSetChanged so that the redraw uses the new view types. If
    // currentPost is null while not fullscreen, position 0 still gets the metadata row, bound to
    // the first up-next post.
    fun updateData(currentPost: Post?, upNext: List<Post>, isFullscreen: Boolean = false) {
        items.clear()
        if (!isFullscreen && currentPost != null) items.add(currentPost)
        items.addAll(upNext)
        this.isFullscreen = isFullscreen
        notifyDataSetChanged()
    }

    inner class UpNextViewHolder(view: View, onClickListener: (Int) -> Unit) :
        RecyclerView.ViewHolder(view) {
        private val viewBinding = UpNextItemBinding.bind(itemView)

        init {
            itemView.setOnClickDebounceListener {
                // adapterPosition is read at click time, so the click follows the row's current
                // place in the list.
                onClickListener(adapterPosition)
            }
        }

        fun bind(post: Post) {
            viewBinding.thumbnail.load(post.thumbnailURL)
            viewBinding.title.text = post.title
            // These fields are null-safe because the binding may lack these views in some layouts;
            // a missing value sets the text to null.
            viewBinding.duration?.text = post.videoDuration?.formattedSecondsDuration()
            viewBinding.elapsedTime?.text = post.publishedAt?.formattedSecondsElapsedTime()
            viewBinding.showTitle?.text = post.show?.title?.uppercase(Locale.getDefault())
        }
    }

    inner class VideoDetailsMetadataViewHolder(
        view: View,
        onShowClick: (Show) -> Unit = {},
    ) :
        RecyclerView.ViewHolder(view) {

        private val viewBinding = VideoDetailsMetadataItemBinding.bind(itemView)
        private var tagsPostId: String? = null

        fun bind(post: Post) {
            viewBinding.apply {
                this.title.text = post.title
                this.showTitle.text = post.show?.title?.uppercase(Locale.getDefault())
                // When publishedAt is null, only " - " is shown.
                this.videoDate.text =
                    " - ${post.publishedAt?.formattedHeaderDate() ?: ""}"
                this.shareButton.setOnClickDebounceListener {
                    onShareClick(post)
                }
                this.description.text = post.description
                // Set up again only for another post, so tags the user expanded stay expanded.
                if (this.tagsLayout.childCount == 0 || tagsPostId != post.id) setupTagsList(post)
                post.show?.let { show ->
                    this.showTitle.setOnClickDebounceListener { onShowClick(show) }
                    this.showTitle.setTouchAlphaFeedback()
                }
            }
        }

        private fun setupTagsList(post: Post) {
            tagsPostId = post.id
            // Two normal spacings are subtracted from the screen width; for example, a 1080 px
            // screen with 16 px spacing gives 1080 − 32 = 1048.
            val totalSpacing =
                (itemView.context.resources.getDimension(R.dimen.spacing_normal) * 2).toInt()
            // Tags whose internalTag is null are dropped along with true ones; a null tag list
            // shows no tags.
            post.tags.orEmpty().filter { it.internalTag == false }.let { validTags ->
                viewBinding.tagsLayout.containerWidth = (
                    itemView.context.resources.displayMetrics.widthPixels - totalSpacing
                )
                // This capitalizes the text on the Tag objects themselves, not on copies.
                viewBinding.tagsLayout.setTags(validTags.map {
                    it.text = it.text?.capitalized()
                    it
                })
                // The layout reports an index, which maps into validTags because the same list in
                // the same order was passed to setTags.
                viewBinding.tagsLayout.onTagClickListener = {
                    onTagClick(validTags[it])
                }
            }
        }
    }
}

// Disables the view for [delay] ms after each click to ignore repeated taps.
private inline fun View.setOnClickDebounceListener(
    delay: Long = 1000L,
    crossinline action: () -> Unit
) {
    // The view is disabled before action runs, so taps during the action or the delay are ignored
    // until postDelayed enables it again.
    setOnClickListener {
        isEnabled = false
        postDelayed({ isEnabled = true }, delay)
        action()
    }
}
