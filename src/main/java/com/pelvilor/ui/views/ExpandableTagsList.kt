/*
 * Lays out tags in a flow row, showing only as many as fit in containerWidth and then a "+N more"
 * button that, when tapped, fades out and animates the hidden tags in. setTags measures each tag's
 * drawn width with a Paint to find the cut point, which is kept in moreTagsButtonPosition for
 * onMoreTagsClick to use later. containerWidth must be set before setTags, since the cut point is
 * derived from it. Taps on tags reach onTagClickListener only once it has been assigned.
 */
package com.pelvilor.ui.views

import android.content.Context
import android.graphics.Paint
import android.transition.ChangeBounds
import android.transition.Fade
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.pelvilor.R
import com.pelvilor.data.model.Tag
import com.pelvilor.extension.capitalized
import com.pelvilor.extension.dpToPx
import com.pelvilor.extension.fadeOut

class ExpandableTagsList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0): FlowLayout(context, attrs, defStyleAttr) {

    lateinit var onTagClickListener: (Int) -> Unit
    private var tags: List<Tag> = emptyList()
    /**
     * Index of the first hidden tag, which is also the child index of the more button while it is
     * shown.
     */
    private var moreTagsButtonPosition: Int = 0
    var containerWidth: Int = 0

    fun setTags(tags: List<Tag>) {
        this.tags = tags
        // The views of earlier tags go, so a rebound row shows only these.
        removeAllViews()

        // When every tag fits, this equals tags.size, no index matches it below, and no button is
        // added.
        moreTagsButtonPosition = calculateExpandButtonPosition()

        tags.forEachIndexed { index, tag ->
            when(index) {
                in (0 until moreTagsButtonPosition) -> {
                    val view = TagView(context).apply {
                        setText(tag.text)
                        setOnClickListener {
                            // Disabling the view for 1000 ms makes repeated taps within that
                            // second do nothing.
                            this.isEnabled = false
                            this.postDelayed(
                                { this.isEnabled = true },
                                1000L
                            )
                            onTagClicked(index)
                        }
                    }
                    addView(view)
                }
                moreTagsButtonPosition -> {
                    val moreTagsView = MoreTagsView(context).apply {
                        // The count of hidden tags, e.g. 5 tags with a cut point of 2 gives 3.
                        setValue(tags.size - moreTagsButtonPosition)
                        setOnClickListener {
                            this.isEnabled = false
                            this.postDelayed(
                                { this.isEnabled = true },
                                1000L
                            )
                            onMoreTagsClick(this)
                        }
                    }
                    addView(moreTagsView)
                }
            }
        }
    }

    // Number of tags that fit in the container together with the "+N more" button
    private fun calculateExpandButtonPosition(): Int {
        var expandButtonPosition = 0
        var occupiedSpace = 0

        tags.forEach { tag ->
            val remainingTagsNum = tags.size - (expandButtonPosition + 1)
            val tagWidth = tag.text?.capitalized()?.let { getTagWidth(it) } ?: 0
            val expandButtonTextWidth =
                getTagTextWidth("+$remainingTagsNum more")

            occupiedSpace += tagWidth
            // Only the button's text width is reserved, not its padding. Example: containerWidth
            // 300, tag widths 100 each, button text 40: 140 and 240 fit, 340 does not, so the
            // result is 2. Since occupiedSpace only grows, no later tag can fit once one has
            // failed.
            if (occupiedSpace + expandButtonTextWidth < containerWidth) {
                    expandButtonPosition++
            }
        }
        return expandButtonPosition
    }

    private fun getTagWidth(text: String): Int {
        val textPadding = (resources.getDimension(R.dimen.spacing_middle_size) * 2).toInt()
        val margin = (resources.getDimension(R.dimen.spacing_small) * 2).toInt()
        val stroke = 2.dpToPx(context)

        return getTagTextWidth(text) + textPadding + margin + stroke
    }

    private fun getTagTextWidth(text: String): Int {
        // A new Paint is built on each call with the tiny font size and the bold font, so each
        // width is measured with the same text style.
        val paint = Paint().apply {
            textSize = resources.getDimension(R.dimen.font_tiny)
            typeface = ResourcesCompat.getFont(context, R.font.dinot_bold)
        }
        return paint.measureText(text).toInt()
    }

    internal fun onMoreTagsClick(view: View) {
        // The transition runs on the root view so that layout shifts outside this row animate too.
        // Without a ViewGroup root, nothing expands.
        val container = rootView as? ViewGroup ?: return
        val transition = TransitionSet().apply {
            duration = EXPAND_ANIMATION_TIME
            // Sequential ordering runs the bounds change first and then the fade-in of the new
            // tags.
            ordering = TransitionSet.ORDERING_SEQUENTIAL
            addTransition(ChangeBounds())
            addTransition(Fade(Fade.IN))
        }

        val views = ArrayList<View>(tags.size)
        tags.forEachIndexed { index, tag ->
            if (index >= moreTagsButtonPosition) {
                val tagView = TagView(context).apply {
                    setText(tag.text)
                    setOnClickListener {
                        this.isEnabled = false
                        this.postDelayed(
                            { this.isEnabled = true },
                            1000L
                        )
                        onTagClicked(index)
                    }
                }
                views.add(tagView)
            }
        }

        // The button is the child right after the visible tags, so removing at
        // moreTagsButtonPosition removes it. beginDelayedTransition has to come before the addView
        // calls so that those additions are animated.
        view.fadeOut(
            FADE_OUT_ANIMATION_TIME,
            endAction = {
                removeViewAt(moreTagsButtonPosition)
                TransitionManager.beginDelayedTransition(container, transition)
                views.forEach {
                    addView(it)
                }
            }
        )

    }

    internal fun onTagClicked(position: Int) {
        // Checking the lateinit first turns a tap before any listener is set into a no-op instead
        // of an exception.
        if (::onTagClickListener.isInitialized) {
            onTagClickListener.invoke(position)
        }
    }

    companion object {
        /**
         * Both durations are in milliseconds.
         */
        const val EXPAND_ANIMATION_TIME = 200L
        const val FADE_OUT_ANIMATION_TIME = 75L
    }
}
