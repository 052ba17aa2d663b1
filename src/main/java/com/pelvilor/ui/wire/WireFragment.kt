/*
 * Shows a feed of live-video posts with autoplay of the highlighted item, an update pill for new
 * arrivals, a delayed footer banner for a single TDR post, and a lost-connection screen.
 * WireViewModel supplies posts, network state and the TDR post through LiveData observed from
 * onActivityCreated, and onResume and onStop start and stop its polling. WirePostAutoPlayListener
 * is attached as a scroll listener and runs playback, while this fragment mutes, stops or resumes
 * it on tab focus, volume changes and lifecycle events. MainActivity's pendingWireClip is shared
 * state: when it is set, the fragment scrolls to that clip once it is in the list and then clears
 * it.
 */
package com.pelvilor.ui.wire

import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvilor.R
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.LiveVideoEvent
import com.pelvilor.data.ConnectivityManager
import com.pelvilor.data.ConnectivityState
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.LiveVideo
import com.pelvilor.data.model.Post
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.databinding.FragmentWireBinding
import com.pelvilor.extension.shareLiveVideo
import com.pelvilor.player.RecountPlayer
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.NavAnimation
import com.pelvilor.ui.clipdetails.ClipDetailsFragment
import com.pelvilor.ui.common.ReloadFragment
import com.pelvilor.ui.common.SnappingLinearLayoutManager
import com.pelvilor.ui.common.StickHeaderItemDecoration
import com.pelvilor.ui.lostconnection.LostConnectionFragment
import com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment
import com.pelvilor.ui.views.FooterBanner
import com.pelvilor.utils.GlidePreloader
import com.pelvilor.utils.SettingsContentObserver
import com.pelvilor.utils.TabItemFocusListener
import com.pelvilor.utils.ViewProperties
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Implements ReloadFragment so a host can retry loading, and TabItemFocusListener so tab switches
 * start or pause autoplay and the footer banner.
 */
class WireFragment : Fragment(), ReloadFragment, TabItemFocusListener {
    private lateinit var viewBinding: FragmentWireBinding
    private val viewModel: WireViewModel by viewModels()
    private lateinit var postsAdapter: WirePostAdapter
    /**
     * Created in onActivityCreated and null before that, so every use goes through a safe call; it
     * is readable from outside but set only here.
     */
    var wirePostAutoPlayListener: WirePostAutoPlayListener? = null
        private set
    /**
     * Set once a connection error has been shown while connectivity is UNAVAILABLE, which stops
     * the error from being shown again until a load succeeds, reload runs or connectivity returns.
     */
    private var needReload = false
    /**
     * Parent job of uiScope; onDestroy cancels its children, so pending preference reads and
     * writes end with the fragment.
     */
    private val mainJob: CompletableJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + mainJob)
    /**
     * Null if the fragment has no context on first access; the no-argument Handler binds to the
     * looper of the thread that first touches it, which is the main thread in onActivityCreated.
     */
    private val settingsContentObserver by lazy { context?.let { SettingsContentObserver(it, Handler()) } }
    /**
     * The TDR post waiting to be shown in the footer banner; set by the tdrPost observer and
     * cleared when the banner is closed or clicked.
     */
    private var pendingFooterPost: Post? = null
    private val userPreferencesManager by lazy { UserPreferencesManager(requireContext()) }
    var wireFullScreenOptions = WireFullScreenOptions(false)

    private val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * True only when this fragment is the activity's primary navigation fragment; it keeps
     * autoplay, volume handling and the banner limited to when the Wire tab is in front.
     */
    private fun isCurrentVisible() = mainActivity?.supportFragmentManager?.primaryNavigationFragment == this

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentWireBinding.inflate(inflater, container, false).also {
        viewBinding = it
    }.root

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context?.let { viewModel.init(GlidePreloader(it)) }
        // Must be created before setupRecyclerView, because the adapter and a scroll listener are
        // handed this instance there.
        wirePostAutoPlayListener = WirePostAutoPlayListener(viewBinding.postsRecyclerView)
        setupSwipeRefresh()
        setupRecyclerView()
        setupPill()
        setupNetworkState()
        setupConnectivityState()
        setupVolumeObserver()
        setupFooterBanner()
        setupTDRPostObserver()
        setupToolbar()
        updateCastButton()
    }

    override fun onResume() {
        // Polling restarts on every resume and is stopped in onStop, so no polling runs while the
        // fragment is stopped.
        viewModel.startPolling()
        if (isCurrentVisible()) onTabItemFocus()
        super.onResume()
    }

    override fun onStop() {
        // Playback is muted and stopped only when this fragment is in front, since otherwise it is
        // not playing.
        if (isCurrentVisible()) {
            onMute()
            stopHighlight()
        }
        viewModel.stopPolling()
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels the coroutines started by openFooterBanner and setLastTDRPost while leaving
        // mainJob itself active.
        uiScope.coroutineContext.cancelChildren()
        // Unregisters the observer registered in setupVolumeObserver; if the lazy value is null
        // nothing was registered.
        settingsContentObserver?.let {
            context?.applicationContext?.contentResolver?.unregisterContentObserver(it)
        }
        super.onDestroy()
    }

    override fun reload() {
        // Acts only when connectivity is AVAILABLE; otherwise the lost-connection screen stays and
        // polling stays stopped.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
            removeLostConnectionScreen()
            needReload = false
            viewModel.startPolling()
        }
    }

    override fun onTabItemFocus() {
        // The TDR fetch runs even before the view exists; the rest needs both viewBinding and
        // postsAdapter, which are not set until onActivityCreated.
        viewModel.fetchLastTDR()
        if (!this::viewBinding.isInitialized || !this::postsAdapter.isInitialized) {
            return
        }
        // Autoplay and the footer banner start only once the list has at least one item.
        val isNeedOpenFooterBanner = postsAdapter.itemCount > 0
        if (isNeedOpenFooterBanner) {
            wirePostAutoPlayListener?.run {
                isAutoplayEnabled = true
                playHighlightedView()
            }
            openFooterBanner()
        }
    }

    override fun onTabItemBlur() {
        wirePostAutoPlayListener?.isAutoplayEnabled = false
        stopHighlight()
    }

    private fun setupToolbar() {
        viewBinding.toolbarWire.setCastClickListener { mainActivity?.showCastDialog() }
    }

    private fun setupRecyclerView() {
        // The adapter gets the autoplay listener plus callbacks for share, unmute and opening clip
        // details.
        postsAdapter = WirePostAdapter(wirePostAutoPlayListener, ::onShareClick, ::onUnmute, ::navigateToClipDetails)
        val postsRecyclerView = viewBinding.postsRecyclerView
        postsRecyclerView.adapter = postsAdapter
        postsRecyclerView.addItemDecoration(StickHeaderItemDecoration(postsAdapter, true))
        val linearLayoutManager = SnappingLinearLayoutManager(requireContext())
        // With reverseLayout, position 0 sits at the bottom and higher positions stack upward; the
        // code treats the last position as the start of the feed, as scrollToStart and the scroll
        // listener below show.
        linearLayoutManager.reverseLayout = true
        linearLayoutManager.stackFromEnd = true
        postsRecyclerView.layoutManager = linearLayoutManager
        postsRecyclerView.setItemViewCacheSize(10)
        postsRecyclerView.setHasFixedSize(true)
        // A null animator means list updates from submitList appear without change animations.
        postsRecyclerView.itemAnimator = null
        // Lets the autoplay listener see scrolls so it can choose the item to highlight.
        wirePostAutoPlayListener?.let { postsRecyclerView.addOnScrollListener(it) }
        // One-shot layout listener: it waits until some item is completely visible, then runs the
        // first-view intro or the pending clip scroll, and removes itself; until then it stays
        // registered for later layouts.
        postsRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val layoutManager = postsRecyclerView.layoutManager as? LinearLayoutManager
                if (layoutManager?.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    // On the very first view the pending clip is dropped and the list scrolls in
                    // two steps; with 20 items it scrolls to 18, then after 1500 ms to 19.
                    if (userPreferencesManager.getIsFirstWireView()) {
                        userPreferencesManager.setIsFirstWireView(false)
                        mainActivity?.pendingWireClip = ""
                        postsRecyclerView.smoothScrollToPosition(postsAdapter.itemCount - 2)
                        postsRecyclerView.postDelayed({
                            postsRecyclerView.smoothScrollToPosition(postsAdapter.itemCount - 1)
                        }, FIRST_ITEM_ANIMATION_DELAY)
                    } else {
                        val pendingWireClip = mainActivity?.pendingWireClip
                        if (!pendingWireClip.isNullOrBlank()) {
                            scrollToClip(mainActivity?.pendingWireClip.orEmpty())
                        }
                    }
                    // Removal sits inside the visibility check, so the body runs at most once,
                    // after the list is laid out.
                    postsRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
        viewModel.wirePosts.observe(viewLifecycleOwner, Observer { stickyList ->
            if (stickyList.isNullOrEmpty()) return@Observer
            // Only updates after the first fill count here: the adapter already has items and the
            // view model reports new ones. With no pending clip the pill and tab badge are shown.
            if (postsAdapter.itemCount != 0 && viewModel.updateCount != 0) {
                val pendingWireClip = mainActivity?.pendingWireClip
                if (pendingWireClip == null) {
                    showUpdatePill()
                    mainActivity?.showNotificationBadge(MainActivity.TabItem.Wire)
                } else {
                    // Searches the first updateCount entries of the sticky items, indexed within
                    // that filtered list before reversal; with updateCount 3 a pending clip at
                    // index 1 counts as found, so the pill and badge are hidden because the list
                    // will scroll to it.
                    val wirePostClipInList = stickyList.filterIsInstance<WirePostAdapter.WirePostSticky.WirePostStickyItem>()
                        .withIndex().find { (index, item) ->
                            index < viewModel.updateCount && item.liveVideo.id == pendingWireClip
                        }
                    if (wirePostClipInList == null) {
                        showUpdatePill()
                        mainActivity?.showNotificationBadge(MainActivity.TabItem.Wire)
                    } else {
                        hideUpdatePill()
                        val activity = mainActivity
                        if (activity != null) {
                            activity.hideNotificationBadge(MainActivity.TabItem.Wire)
                        } else {
                            showUpdatePill()
                        }
                    }
                }
            }
            // The adapter receives the list in reversed order, matching the reversed layout above.
            postsAdapter.submitList(ArrayList(stickyList.reversed()))
            // When the pending clip is in the new data, the scroll runs after SCROLL_DELAY, 300
            // ms, giving the submitted list time to lay out.
            mainActivity?.pendingWireClip?.takeIf { clipId ->
                clipId.isNotBlank() && stickyList.filterIsInstance<WirePostAdapter.WirePostSticky.WirePostStickyItem>().any { it.liveVideo.id == clipId }
            }?.let { clipId ->
                view?.postDelayed({
                    scrollToClip(clipId)
                }, SCROLL_DELAY)
            }
        })
        viewBinding.postsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                // When the last position, the start of the feed, is completely visible, the new
                // posts count as seen: the update count is reset and the pill and badge hidden.
                if (layoutManager?.findLastCompletelyVisibleItemPosition() == postsAdapter.itemCount - 1) {
                    viewModel.resetUpdateCount()
                    hideUpdatePill()
                    mainActivity?.hideNotificationBadge(MainActivity.TabItem.Wire)
                }
            }
        })
    }

    private fun setupSwipeRefresh() {
        // The swipe gesture is disabled; the view only shows its refreshing spinner from
        // setupNetworkState.
        viewBinding.swipeRefresh.isEnabled = false
    }

    private fun setupNetworkState() {
        viewModel.networkState.observe(viewLifecycleOwner, Observer { networkState ->
            when {
                // The spinner shows only when loading into an empty list; with posts already
                // present, polling updates stay silent.
                networkState == NetworkState.LOADING -> if (postsAdapter.itemCount == 0) viewBinding.swipeRefresh.isRefreshing = true
                networkState == NetworkState.LOADED -> {
                    viewBinding.swipeRefresh.isRefreshing = false
                    removeLostConnectionScreen()
                    needReload = false
                }
                networkState is NetworkState.FAILED -> {
                    // Whether anything is shown is decided inside showConnectionErrorMessage by
                    // connectivity and needReload.
                    showConnectionErrorMessage()
                    viewBinding.swipeRefresh.isRefreshing = false
                }
            }
        })
    }

    private fun setupPill() {
        viewBinding.pill.run {
            setOnClickListener {
                // The pill stays disabled for 1000 ms so repeated taps do not restart the scroll.
                isEnabled = false
                postDelayed({
                    isEnabled = true
                }, 1000)
                scrollToStart()
            }
        }
    }

    private fun setupConnectivityState() {
        ConnectivityManager.liveConnectivityState.observe(viewLifecycleOwner, Observer { connectivityState ->
            if (connectivityState == ConnectivityState.AVAILABLE) {
                needReload = false
                viewModel.startPolling()
                viewModel.fetchLastTDR()
            }
        })
    }

    private fun setupVolumeObserver() {
        settingsContentObserver?.let {
            // Registered for the whole system settings URI including descendants;
            // SettingsContentObserver turns those changes into AudioState values.
            context?.applicationContext?.contentResolver?.registerContentObserver(
                Settings.System.CONTENT_URI, true, it
            )
        }
        settingsContentObserver?.audioState?.observe(viewLifecycleOwner, Observer { audioState ->
            if (isCurrentVisible() && audioState != null) {
                when (audioState) {
                    // Any volume rise, fall or maximum unmutes the highlighted item and MUTE mutes
                    // it, only while this fragment is in front.
                    SettingsContentObserver.AudioState.UP, SettingsContentObserver.AudioState.DOWN, SettingsContentObserver.AudioState.MAX -> onUnmute()
                    SettingsContentObserver.AudioState.MUTE -> onMute()
                    else -> {}
                }
            }
        })
    }

    private fun setupFooterBanner() {
        viewBinding.footerBanner.interactionListener = object : FooterBanner.InteractionListener {
            override fun onClose() {
                // Storing the post id as the last TDR makes openFooterBanner skip that post later;
                // a blank id is not stored.
                setLastTDRPost(pendingFooterPost?.id.orEmpty())
                pendingFooterPost = null
            }

            override fun onClicked() {
                pendingFooterPost?.also {
                    // Autoplay is stopped before navigating to the post, and the post is then
                    // recorded as the last TDR.
                    onTabItemBlur()
                    openPost(it)
                    setLastTDRPost(it.id.orEmpty())
                    pendingFooterPost = null
                }
            }
        }
    }

    private fun setupTDRPostObserver() {
        viewModel.tdrPost.observe(viewLifecycleOwner, Observer { post ->
            if (post != null) {
                prepareFooterBanner(post)
            }
        })
    }

    private fun showUpdatePill() {
        // With updateCount 1 the singular string is used; with 4 the plural string is formatted
        // with 4.
        val pillStringRes = if (viewModel.updateCount > 1) R.string.title_pill_new_videos else R.string.title_pill_new_video
        viewBinding.pill.run {
            text = requireContext().getString(pillStringRes, viewModel.updateCount)
            show()
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
        }
    }

    private fun hideUpdatePill() {
        viewBinding.pill.hide()
    }

    private fun onShareClick(liveVideo: LiveVideo) {
        // The current mute state is passed to the share and sent in the analytics event.
        mainActivity?.shareLiveVideo(liveVideo, postsAdapter.isMuted)
        context?.applicationContext?.apply {
            AnalyticsHelper.sendEvent(
                LiveVideoEvent.LiveVideoShareEvent(
                    postsAdapter.isMuted,
                    liveVideo.id.orEmpty(),
                    liveVideo.title.orEmpty()
                ),
                true
            )
        }
    }

    private fun onMute() {
        wirePostAutoPlayListener?.muteCurrentHighlight()
    }

    private fun onUnmute() {
        wirePostAutoPlayListener?.unmuteCurrentHighlight()
    }

    fun updateCastButton() {
        viewBinding.toolbarWire.updateCastButton()
    }

    private fun showConnectionErrorMessage() {
        // Acts only when connectivity is UNAVAILABLE and no error is shown yet: polling stops, an
        // activity message appears if posts exist, and a full-screen LostConnectionFragment
        // appears if the list is empty. A FAILED state while connectivity is AVAILABLE shows
        // nothing.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.UNAVAILABLE && needReload.not()) {
            needReload = true
            viewModel.stopPolling()
            if (postsAdapter.itemCount != 0) {
                mainActivity?.showNetworkErrorMessage()
            } else {
                showConnectionErrorScreen()
            }
        }
    }

    private fun showConnectionErrorScreen() {
        childFragmentManager.beginTransaction().apply {
            // The tag must match the one in removeLostConnectionScreen, which looks the fragment
            // up by it; needReload keeps this from being added twice.
            add(viewBinding.container.id, LostConnectionFragment(), "com.pelvilor.ui.lostconnection.LostConnectionFragment")
        }.commit()
    }

    private fun removeLostConnectionScreen() {
        // Does nothing when no lost-connection fragment is attached.
        childFragmentManager.findFragmentByTag("com.pelvilor.ui.lostconnection.LostConnectionFragment")?.let { fragment ->
            childFragmentManager.beginTransaction().apply {
                remove(fragment)
            }.commit()
        }
    }

    private fun prepareFooterBanner(footerPost: Post) {
        // Replaces any earlier pending post; the banner itself appears only after
        // openFooterBanner's delay.
        pendingFooterPost = footerPost
        openFooterBanner()
    }

    private fun openPost(post: Post) {
        mainActivity?.navigateToFragment(
            VideoDetailsViewPagerFragment.newInstance(post),
            "com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment"
        )
    }

    private fun openFooterBanner() {
        // Skipped before the view exists. On the main thread it compares the pending id with the
        // stored last TDR id; if they differ, after 3000 ms it checks that the fragment is still
        // added, resumed and in front and reads pendingFooterPost again, so a close or click in
        // the meantime shows nothing. A pending id "a" with stored id "a" shows nothing.
        if (this::viewBinding.isInitialized) {
            uiScope.launch {
                val id = pendingFooterPost?.id
                if (id != userPreferencesManager.getLastTDRId()) {
                    viewBinding.footerBanner.apply {
                        postDelayed({
                            if (isAdded && isResumed && isCurrentVisible()) {
                                pendingFooterPost?.let {
                                    post = it
                                    // If the banner is already open only its post is replaced.
                                    if (!isOpen) open()
                                }
                            }
                        }, FOOTER_TDR_POST_DELAY)
                    }
                }
            }
        }
    }

    private fun setLastTDRPost(postId: String) {
        uiScope.launch {
            if (postId.isNotBlank()) {
                userPreferencesManager.setLastTDRId(postId)
            }
        }
    }

    fun removePendingFooterBanner(postId: String) {
        // Closes the banner only when the given id matches the pending post.
        if (pendingFooterPost?.id == postId) {
            viewBinding.footerBanner.close()
        }
    }

    private fun navigateToClipDetails(liveVideo: LiveVideo, playerViewProperties: ViewProperties) {
        // Taps are ignored while the list is scrolling, so a fling does not open clip details.
        if (viewBinding.postsRecyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            mainActivity?.navigateToFragment(
                ClipDetailsFragment.newInstance(liveVideo, playerViewProperties),
                "com.pelvilor.ui.clipdetails.ClipDetailsFragment",
                NAV_ANIMATION
            )
        }
    }

    fun scrollToStart() {
        wirePostAutoPlayListener?.stopCurrentHighlight()
        val postsRecyclerView = viewBinding.postsRecyclerView
        hideUpdatePill()
        // With 50 items the target is 40; if the first completely visible position is below 35 the
        // list jumps to 40 and then smooth-scrolls up, so the animated part covers only the last
        // few items. With fewer than 10 items the target is the item count itself.
        val finalScrollPosition = if (postsAdapter.itemCount >= START_SCROLL_UP_POSITION) postsAdapter.itemCount - START_SCROLL_UP_POSITION else postsAdapter.itemCount
        val layoutManager = postsRecyclerView.layoutManager as LinearLayoutManager
        if (layoutManager.findFirstCompletelyVisibleItemPosition() < finalScrollPosition - START_SCROLL_OFFSET) {
            postsRecyclerView.scrollToPosition(finalScrollPosition)
        }
        postsRecyclerView.smoothScrollToPosition(postsAdapter.itemCount)
    }

    fun scrollToClip(clipId: String) {
        // Public and callable before setupRecyclerView, so it returns until the adapter exists.
        if (!this::postsAdapter.isInitialized) return
        if (postsAdapter.itemCount <= 0 || clipId.isBlank()) {
            return
        }
        val clipPosition = postsAdapter.getItemPosition(clipId)
        // A result of -1 or lower means the clip is not in the adapter and nothing happens.
        if (clipPosition > -1) {
            val postsRecyclerView = viewBinding.postsRecyclerView
            // Clearing the pending clip once it is found keeps later list updates from scrolling
            // to it again.
            mainActivity?.pendingWireClip = ""
            // If the item's view is laid out it smooth-scrolls directly; otherwise it jumps after
            // 300 ms and smooth-scrolls after another 300 ms, skipping either step if the fragment
            // is no longer resumed.
            if (postsRecyclerView.layoutManager?.findViewByPosition(clipPosition) != null) {
                postsRecyclerView.smoothScrollToPosition(clipPosition)
            } else {
                postsRecyclerView.postDelayed({
                    if (isResumed) {
                        postsRecyclerView.scrollToPosition(clipPosition)
                        postsRecyclerView.postDelayed({
                            if (isResumed) {
                                postsRecyclerView.smoothScrollToPosition(clipPosition)
                            }
                        }, SCROLL_DELAY)
                    }
                }, SCROLL_DELAY)
            }
        }
    }

    fun stopHighlight() {
        wirePostAutoPlayListener?.run {
            // Mutes, clears and stops the highlighted item, then turns subtitles off on
            // RecountPlayer for all playback.
            muteCurrentHighlight()
            clearHighlight()
            stopCurrentHighlight()
        }
        // disable subtitles
        RecountPlayer.setIsSubtitlesEnabled(false)
    }

    data class WireFullScreenOptions(var isSubtitleEnabled: Boolean)

    companion object {
        const val TAG = "com.pelvilor.ui.wire.WireFragment"
        /**
         * START_SCROLL_OFFSET and START_SCROLL_UP_POSITION set the jump target and threshold in
         * scrollToStart; the delays below are in milliseconds.
         */
        const val START_SCROLL_OFFSET = 5
        const val START_SCROLL_UP_POSITION = 10
        const val SCROLL_DELAY = 300L
        const val FIRST_ITEM_ANIMATION_DELAY = 1500L
        const val FOOTER_TDR_POST_DELAY = 3000L
        /**
         * Animation set passed when navigating to clip details.
         */
        val NAV_ANIMATION = NavAnimation(
            R.anim.empty,
            R.anim.empty,
            R.anim.nav_fade_in,
            R.anim.nav_slide_down
        )
        fun newInstance() = WireFragment()
    }
}
