/*
 * Shows video detail pages in a horizontal pager, one VideoDetailsFragment per page, held by an
 * adapter on the child fragment manager. onCreate picks the starting post and show ID, preferring
 * saved state over arguments. onViewCreated builds the adapter, attaches it to the pager, arms a
 * one-shot pending-post observer, and registers the page-change and cast listeners; onDestroyView
 * removes both listeners. The first page, later added or pushed pages, and updateVideo all run
 * through one main-thread Handler, so they take effect in the order they were posted. When a page
 * is selected, its neighbours are told they were unselected and the new page that it was selected.
 */
package com.pelvilor.ui.videodetailsviewpager

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.pelvilor.R
import com.pelvilor.chromecast.CastManager
import com.pelvilor.data.model.Post
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.databinding.FragmentVideoDetailsViewPagerBinding
import com.pelvilor.player.RecountPlayer
import com.pelvilor.ui.videodetails.VideoDetailsFragment
import com.pelvilor.utils.ViewProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoDetailsViewPagerFragment : Fragment() {

    companion object {
        const val TAG = "com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment"

        private const val ARG_START_POST = "arg_start_post"
        /**
         * Used only in the saved-state bundle. onCreate prefers it over ARG_START_POST, so a
         * recreated pager starts on the page that was last shown.
         */
        private const val ARG_LAST_POST = "arg_last_post"
        private const val ARG_SHOW_ID = "arg_show_id"
        private const val ARG_PLAYER_PROPERTIES = "arg_player_properties"

        /**
         * Each argument may be null. onCreate then falls back to a null start post or show ID, and
         * the first page gets no player properties.
         */
        fun newInstance(
            startPost: Post?,
            showID: String? = null,
            playerProperties: ViewProperties? = null
        ): VideoDetailsViewPagerFragment {
            return VideoDetailsViewPagerFragment()
                .apply {
                    arguments = bundleOf(
                        ARG_START_POST to startPost,
                        ARG_SHOW_ID to showID,
                        ARG_PLAYER_PROPERTIES to playerProperties
                    )
                }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////////////////////////////

    private lateinit var viewBinding: FragmentVideoDetailsViewPagerBinding

    /**
     * Set once in onCreate and read only when the first page is built.
     */
    private var startPost: Post? = null

    private var startShowID: String? = null

    /**
     * Mirrors the pager's scroll-state constants as the page-change listener reports them, and
     * starts as idle.
     */
    var scrollState: Int = ViewPager.SCROLL_STATE_IDLE

    private var pagerAdapter: VideoDetailsViewPagerAdapter? = null

    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    private val mainJob = Job()

    /**
     * Coroutines launched here run on the main thread under mainJob.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + mainJob)

    private val userPreferencesManager: UserPreferencesManager by lazy {
        UserPreferencesManager(requireContext())
    }

    /**
     * Only the no-devices and not-connected states act, telling the visible page that casting
     * stopped; every other state is ignored.
     */
    private val castStateListener = object : CastStateListener {
        override fun onCastStateChanged(state: Int) {
            when (state) {
                CastState.NO_DEVICES_AVAILABLE,
                CastState.NOT_CONNECTED -> {
                    getCurrentPageFragment()?.castDidStop()
                }
            }
        }
    }

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * Holds at most one post and show-ID pair, meant for the first page once it exists.
     */
    private var pendingPost = MutableLiveData<Pair<Post, String?>?>()

    /**
     * Whether the current page change was started by the user dragging the pager.
     */
    private var wasDragged = false


    ///////////////////////////////////////////////////////////////////////////
    // LifeCycle Methods
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentVideoDetailsViewPagerBinding.inflate(inflater, container, false)

        return viewBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If there is no saved state or the key is absent, the arguments are used. For example,
        // after a rotation on the third page, the rebuilt pager opens with that page's post.
        startPost = savedInstanceState?.getParcelable(ARG_LAST_POST) ?: arguments?.getParcelable(
            ARG_START_POST
        )

        startShowID = savedInstanceState?.getString(ARG_SHOW_ID) ?: arguments?.getString(
            ARG_SHOW_ID
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before setupViewPager assigns it to the pager.
        setupViewPagerAdapter()
        setupViewPager()
        setupPendingPost()
        addPageChangeListener()
        CastManager.addCastStateListener(castStateListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        RecountPlayer.resetAudioFocusRequest()
        removePageChangeListener()
        CastManager.removeCastStateListener(castStateListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // If no page exists yet, nothing is written, so recreation falls back to the original
        // arguments.
        val currentPageFragment = getCurrentPageFragment()

        currentPageFragment?.let {
            outState.putParcelable(ARG_LAST_POST, it.post)
            outState.putString(ARG_SHOW_ID, it.showID)
        }

        super.onSaveInstanceState(outState)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    fun getCurrentPageFragment(): VideoDetailsFragment? {
        // Returns null when there is no adapter, the adapter is still empty (before the posted
        // first page is added), or the item at the current index is not a VideoDetailsFragment.
        pagerAdapter?.let {
            if (it.count > 0) {
                val fragmentItem =
                    it.getItem(viewBinding.viewPager.currentItem)

                if (fragmentItem is VideoDetailsFragment) {
                    return fragmentItem
                }
            }
        }

        return null
    }

    private fun setupViewPagerAdapter() {
        val adapter =
            VideoDetailsViewPagerAdapter(childFragmentManager)

        // The first page is added in a posted runnable, so the adapter is still empty when
        // setupViewPager attaches it. Callers of getCurrentPageFragment must therefore handle
        // null.
        mainThreadHandler.post {
            adapter.addItem(
                VideoDetailsFragment.newInstance(
                    startPost,
                    false,
                    startShowID,
                    playerProperties = arguments?.getParcelable(ARG_PLAYER_PROPERTIES)
                )
            )

            // Player properties only apply to the first page shown
            arguments?.remove(ARG_PLAYER_PROPERTIES)
        }

        // Assigned before the posted runnable runs, so setupViewPager and later posts see this
        // same adapter.
        pagerAdapter = adapter
    }

    private fun setupViewPager() {
        val viewPager = viewBinding.viewPager

        viewPager.adapter = pagerAdapter

        // The dimension is truncated to whole pixels.
        val pageSpace = viewPager.resources.getDimension(R.dimen.video_details_page_space).toInt()

        viewPager.pageMargin = pageSpace

        viewPager.setPageMarginDrawable(R.drawable.page_space)
    }

    private fun setupPendingPost() {
        // Bound to the view lifecycle, so it only delivers while the view is active. It removes
        // itself after the first non-null value, so later values are not applied.
        pendingPost.observe(viewLifecycleOwner, object : Observer<Pair<Post, String?>?> {
            override fun onChanged(values: Pair<Post, String?>?) {
                values?.let { postToID ->
                    val currentPageFragment = getCurrentPageFragment()
                    currentPageFragment?.updateVideo(postToID.first, postToID.second)
                    pendingPost.removeObserver(this)
                }
            }
        })
    }

    /**
     * Appended through the handler, so it lands after the first page and any earlier posted
     * additions.
     */
    fun addPage(post: Post, showID: String?) {
        mainThreadHandler.post {
            pagerAdapter?.addItem(
                videoItem = VideoDetailsFragment.newInstance(post, true, showID)
            )
        }
    }

    /**
     * pushItem receives the current index, and the pager then moves one index forward. For
     * example, on index 2 a push ends with the pager on index 3.
     */
    fun pushPage(post: Post, showID: String? = null) {
        mainThreadHandler.post {
            pagerAdapter?.run {
                pushItem(
                    viewBinding.viewPager.currentItem,
                    VideoDetailsFragment.newInstance(
                        post,
                        true,
                        showID
                    )
                )
            }

            viewBinding.viewPager.currentItem = viewBinding.viewPager.currentItem + 1
        }
    }

    fun nextPage() {
        pagerAdapter?.let {
            // Moves only when there is a later page. For example, with a count of 3 and current
            // index 2, nothing happens.
            if (it.count > 0 && viewBinding.viewPager.currentItem < it.count - 1) {
                viewBinding.viewPager.setCurrentItem(viewBinding.viewPager.currentItem + 1, true)
            }
        }
    }

    fun previousPage() {
        pagerAdapter?.let {
            // Index 0 is the lower bound, so calling this on the first page does nothing.
            if (it.count > 0 && viewBinding.viewPager.currentItem > 0) {
                viewBinding.viewPager.setCurrentItem(viewBinding.viewPager.currentItem - 1, true)
            }
        }
    }

    private fun addPageChangeListener() {
        val pageChangeListener = object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Neighbours are unselected before the current page is selected.
                pagerAdapter?.getPreviousPageItem(position)?.didUnselectViewPage()
                pagerAdapter?.getNextPageItem(position)?.didUnselectViewPage()
                getCurrentPageFragment()?.didSelectViewPage()

                // Page changes made in code leave wasDragged false, so only a user swipe turns off
                // the swipe banner.
                if (wasDragged) {
                    disableSwipeBanner()
                }
            }

            // wasDragged is cleared only on idle, not on settling. onPageSelected can fire while
            // the pager settles and must still see the drag.
            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        wasDragged = false
                    }

                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        wasDragged = true
                    }
                }

                // Forced interception set by enableViewPagerForceInterceptTouchEvent lasts only
                // while the user is dragging.
                if (state != ViewPager.SCROLL_STATE_DRAGGING) {
                    disableViewPagerForceInterceptTouchEvent()
                }
            }
        }

        this.pageChangeListener = pageChangeListener
        viewBinding.viewPager.addOnPageChangeListener(pageChangeListener)
    }

    private fun removePageChangeListener() {
        // Does nothing if the listener was never added.
        pageChangeListener?.run { viewBinding.viewPager.removeOnPageChangeListener(this) }
    }

    ///////////////////////////////////////////////////////////////////////////
    // public Methods
    ///////////////////////////////////////////////////////////////////////////

    fun shouldOverrideOnBackPressed(): Boolean {
        // Returns true if the page consumes back, or if the pager steps back one page. For
        // example, on index 2 with a page that declines, the pager moves to 1 and returns true.
        // Returns false on index 0 with a declining page, or when the page is not resumed.
        val currentPageFragment = getCurrentPageFragment()
        return if (currentPageFragment?.isResumed == true) {
            val shouldOverride = currentPageFragment.shouldOverrideOnBackPressed()

            if (shouldOverride.not() && viewBinding.viewPager.currentItem != 0) {
                viewBinding.viewPager.currentItem = viewBinding.viewPager.currentItem.minus(1)
                return true
            }
            return shouldOverride
        } else false
    }

    fun updateVideo(post: Post, showID: String?) {
        // Through the handler that adds the first page, so the post comes after it.
        mainThreadHandler.post { pendingPost.value = Pair(post, showID) }
    }


    ///////////////////////////////////////////////////////////////////////////
    // coroutines methods
    ///////////////////////////////////////////////////////////////////////////

    private fun disableSwipeBanner() {
        // The preference is written only when it is currently true.
        uiScope.launch {
            if (userPreferencesManager.getShowSwipeBanner()) {
                userPreferencesManager.setShowSwipeBanner(false)
            }
        }
    }

    fun setBackground() {
        // Does nothing when the fragment is detached from its context.
        context?.let {
            view?.setBackgroundColor(ContextCompat.getColor(it, R.color.colorBlack))
        }
    }

    fun removeBackground() {
        // Skips the write when there is no background to clear.
        if (view?.background != null) {
            view?.background = null
        }
    }

    fun disableSwipe() {
        // Delegates to the custom pager, whose code is not shown here.
        viewBinding.viewPager.disableSwipe()
    }

    fun enableSwipe() {
        viewBinding.viewPager.enableSwipe()
    }

    ///////////////////////////////////////////////////////////////////////////
    // force drag events
    ///////////////////////////////////////////////////////////////////////////
    fun enableViewPagerForceInterceptTouchEvent() {
        // Stays on until the scroll state reaches any non-dragging value, which the page-change
        // listener then uses to turn it off.
        viewBinding.viewPager.enableForceInterceptTouchEvent()
    }

    fun disableViewPagerForceInterceptTouchEvent() {
        viewBinding.viewPager.disableForceInterceptTouchEvent()
    }
}
