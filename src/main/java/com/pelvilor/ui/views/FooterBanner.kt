/*
 * Shows a post as a banner that slides in from the left with a decaying bounce and fades in, and
 * slides off either side and fades out when closed. Setting post fills the views and starts the
 * thumbnail load; open() waits for that load, and the load's callback reopens a deferred open
 * through the isThumbnailLoaded setter. Drags move the container horizontally, a drag or fling
 * records a close direction, and the end of the drag closes toward it. isOpen and isAnimating are
 * readable by callers, and interactionListener hears clicks and closes.
 */
package com.pelvilor.ui.views

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvilor.R
import com.pelvilor.data.model.Post
import com.pelvilor.databinding.ViewFooterBannerBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.extension.formattedFooterBannerDate
import com.pelvilor.extension.load
import com.pelvilor.extension.toMilliseconds
import com.pelvilor.utils.DoubleTapHelper
import com.pelvilor.utils.DragEventListener
import com.pelvilor.utils.SimpleDragTouchListener
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow

class FooterBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), DragEventListener {

    companion object {
        private const val SLIDE_ANIMATION_DURATION = 400L
        private const val DEFAULT_BOUNCE_ANIMATION_DURATION = 100L
        /**
         * A horizontal drag step must exceed this many pixels to count as directional.
         */
        private const val FLICKER_THRESHOLD = 2
    }

    private val viewBinding: ViewFooterBannerBinding = ViewFooterBannerBinding.inflate(
            LayoutInflater.from(context), this, true
    )

    /**
     * Off-screen positions use the full screen width from the system display metrics, not this
     * view's width.
     */
    private val outPositionLeft = -Resources.getSystem().displayMetrics.widthPixels.toFloat()
    private val outPositionRight = Resources.getSystem().displayMetrics.widthPixels.toFloat()

    var isOpen: Boolean = false
        private set

    var isAnimating: Boolean = false
        private set

    var interactionListener: InteractionListener? = null

    /**
     * Each assignment refills the views, and a non-null post restarts the thumbnail load.
     */
    var post: Post? = null
        set (value) {
            field = value
            setupPost(field)
        }

    private var isDragging = false

    /**
     * Null means no clear direction, so close() chooses the side from the current position.
     */
    private var lastDragDirection: CloseDirection? = null

    /**
     * Set when open() is called before the thumbnail has loaded, so that the load callback can
     * finish the open.
     */
    private var triedToOpen: Boolean = false

    private var isThumbnailLoaded: Boolean = false
        set(value) {
            field = value
            // The load callback lands here, and a pending open runs only if the banner is not
            // already open.
            if (triedToOpen && !isOpen){
                open()
            }
        }

    init {
        setupClicks()
        viewBinding.container.apply {
            // Starts off-screen left and transparent so that the first open() slides and fades in.
            translationX = outPositionLeft
            alpha = 0f
        }

        viewBinding.contentContainer.setOnTouchListener(SimpleDragTouchListener(context, this))
    }

    interface InteractionListener {
        fun onClicked()
        fun onClose()
    }

    enum class CloseDirection {
        LEFT, RIGHT
    }


    //region drag events
    override fun onDragStateChanged(isDragging: Boolean) {
        this.isDragging = isDragging
    }

    override fun canDrag(): Boolean = true

    override fun onDragDistance(distanceX: Float, distanceY: Float) {
        // Steps of FLICKER_THRESHOLD pixels or less clear the direction. For example, a step of
        // 1.5 gives null, while a step of 5 moves the container 5 pixels left and records LEFT.
        if (abs(distanceX) > FLICKER_THRESHOLD) {
            lastDragDirection = if (distanceX > 0) CloseDirection.LEFT else CloseDirection.RIGHT
            viewBinding.container.translationX -= distanceX
        } else lastDragDirection = null
    }

    override fun onStopDrag() {
        close(lastDragDirection)
    }

    override fun onFling(velocityX: Float, velocityY: Float) {
        // A positive horizontal velocity records RIGHT, which a later onStopDrag then closes
        // toward.
        lastDragDirection = if (velocityX > 0) CloseDirection.RIGHT else CloseDirection.LEFT
    }

    override fun onSingleClick() {
        // Notifies the click first and then closes with no direction, so the side comes from the
        // current position.
        if (DoubleTapHelper.canClick) {
            interactionListener?.onClicked()
            close()
        }
    }
    //endregion

    private fun setupClicks() {
        viewBinding.closeButton.apply {
            setOnClickListener {
                // The button stays disabled for one second to drop repeated taps, and a close is
                // skipped while a drag is in progress.
                isEnabled = false
                postDelayed({ isEnabled = true }, 1000L)
                if (DoubleTapHelper.canClick && !isDragging) close(CloseDirection.RIGHT)
            }
        }

        // Makes the content clickable without an action of its own
        viewBinding.contentContainer.setOnClickListener {

        }

    }

    private fun setupPost(post: Post?) {
        // A null post leaves the views showing their previous content.
        post?.let {
            viewBinding.apply {
                postThumbnail.load(post.thumbnailURL) {
                    // Marks the thumbnail loaded only when the load completes, which may trigger a
                    // deferred open().
                    isThumbnailLoaded = true
                }
                showTitle.text = post.show?.title
                postTitle.text = post.title
                postDate.text = "  ${formatDate(post.publishedAt)}"
            }
        }
    }

    private fun formatDate(timestamp: Int?): String? {
        return if (timestamp != null) {
            // The timestamp is in units that toMilliseconds converts. It is compared against today
            // and against a clone of now moved back one day.
            val calendarTimestamp = Calendar.getInstance(Locale.getDefault()).apply { timeInMillis = timestamp.toMilliseconds() }
            val calendarNow = Calendar.getInstance(Locale.getDefault())
            // Calendar.add rolls across year boundaries, so on January 1 yesterday is December 31
            // of the previous year.
            val calendarYesterday = (calendarNow.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }

            if (isSameDay(calendarNow, calendarTimestamp)) "\\  ${context.getString(R.string.text_today)}"
            else if (isSameDay(calendarYesterday, calendarTimestamp)) "\\  ${context.getString(R.string.text_last_night)}"
            else timestamp.formattedFooterBannerDate()
        } else null
    }

    /**
     * Two calendars match only when both the year and the day of year match, whatever the time of
     * day.
     */
    private fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
                first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /**
     * Each step animates toward finalPosition plus bounceOverflow times (-1)^n times 0.5^n and
     * then recurses from its end action. The last step lands exactly on finalPosition. For
     * open()'s values (0, 40, 5), the targets are 40, -20, 10, -5 and then 0. The first step takes
     * 400 ms and each later one 100 ms, and isAnimating clears when currentBounce reaches
     * bounceCount.
     */
    private fun bounceAnimation(finalPosition: Float, bounceOverflow: Float, bounceCount: Int, currentBounce: Int = 0) {
        if (currentBounce == bounceCount) {
            isAnimating = false
            return
        }

        val sign = (-1f).pow(currentBounce)
        val exponent = 0.5f.pow(currentBounce)

        viewBinding.container.animate().apply {
            translationX(if (currentBounce == bounceCount - 1) finalPosition else finalPosition + bounceOverflow * sign * exponent)
            interpolator = AccelerateDecelerateInterpolator()
            duration = if (currentBounce == 0) SLIDE_ANIMATION_DURATION else DEFAULT_BOUNCE_ANIMATION_DURATION

            withEndAction {
                bounceAnimation(finalPosition, bounceOverflow, bounceCount, currentBounce+1)
            }
        }.start()
    }

    private fun slideAnimation(endPosition: Float) {
        viewBinding.container.animate().apply {
            translationX(endPosition)
            duration = SLIDE_ANIMATION_DURATION
            withEndAction {
                // isAnimating is cleared only when the slide ends.
                isAnimating = false
            }
        }
    }

    fun open() {
        // Without a loaded thumbnail, this only records the request; the load callback calls
        // open() again.
        if (isThumbnailLoaded) {
            triedToOpen = false
            isOpen = true
            isAnimating = true

            // Resets the position and alpha so that each open slides in from the left from a
            // transparent start.
            viewBinding.container.translationX = outPositionLeft
            viewBinding.container.alpha = 0f

            viewBinding.contentContainer.translationX = 0f

            bounceAnimation(0f, 40f, 5)
            viewBinding.container.fadeIn()
        } else {
            triedToOpen = true
        }
    }

    fun close(closeDirection: CloseDirection? = null) {
        // Uses x, which includes translationX, so a banner dragged right of zero exits right and
        // one dragged left exits left.
        val currentPosition = viewBinding.container.x
        val finalPosition = when{
            closeDirection != null -> if (closeDirection == CloseDirection.LEFT) outPositionLeft else outPositionRight
            currentPosition > 0f -> outPositionRight
            currentPosition < 0f -> outPositionLeft
            else -> 0f
        }
        // At exactly 0 with no direction, no slide runs and the banner only fades out in place.
        if (finalPosition != 0f) slideAnimation(finalPosition)

        viewBinding.container.fadeOut {
            // isOpen stays true until the fade-out finishes.
            isOpen = false
        }

        // The listener is told at once, before the slide and fade have finished.
        interactionListener?.onClose()
    }


}
