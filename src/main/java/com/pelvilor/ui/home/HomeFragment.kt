/*
 * Shows a swipe-to-refresh list of posts whose highlighted item auto-plays a video preview, fed by
 * the HomeViewModel's posts and networkState LiveData. onViewCreated reads optional initial posts
 * from the arguments, creates the view model and the auto-play listener, then wires the list,
 * swipe refresh and connectivity observers in that order. The networkState observer keeps
 * isRefreshing mirrored onto the swipe indicator. Failures while offline show either a full-screen
 * LostConnectionFragment when the list is empty, or a message plus a needRetry flag that the
 * connectivity observer consumes once the network is back. Preview playback is started through
 * playPreviewRunnable on resume, first layout and tab focus, and stopped on pause, blur, cast
 * click or stopPreview.
 */
package com.pelvilor.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.apollographql.apollo.exception.ApolloException
import com.pelvilor.R
import com.pelvilor.data.ConnectivityManager
import com.pelvilor.data.ConnectivityState
import com.pelvilor.data.NetworkState
import com.pelvilor.data.datasource.home.HomeDataSource
import com.pelvilor.data.model.Post
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.databinding.FragmentHomeBinding
import com.pelvilor.extension.sendToAnalytics
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.NavAnimation
import com.pelvilor.ui.common.ReloadFragment
import com.pelvilor.ui.common.SpacingItemDecoration
import com.pelvilor.ui.common.StickHeaderItemDecoration
import com.pelvilor.ui.lostconnection.LostConnectionFragment
import com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment
import com.pelvilor.utils.DoubleTapHelper
import com.pelvilor.utils.TabItemFocusListener
import com.pelvilor.utils.ViewProperties

class HomeFragment : Fragment(), ReloadFragment, TabItemFocusListener, HomeDataSource.OnNewItemListener {

    /**
     * An instance of the [HomePostsAutoPlayListener] to manage the Posts auto playing.
     */
    var homePostsAutoPlayListener: HomePostsAutoPlayListener? = null
        /**
         * Only this fragment assigns it, in onViewCreated, so it is null until the view has been
         * created.
         */
        private set

    /**
     * An instance of the [HomeViewModel] that handles the screen data.
     */
    private lateinit var homeViewModel: HomeViewModel

    /**
     * An instance of the [UserPreferencesManager] to manage user preferences.
     */
    private val userPreferencesManager: UserPreferencesManager? by lazy {
        // The first access decides the value for the fragment's lifetime; if no context is
        // attached then, null is what lazy keeps.
        context?.let { UserPreferencesManager(it) }
    }

    /**
     * An instance of the [FragmentHomeBinding] that handles the views.
     */
    private lateinit var viewBinding: FragmentHomeBinding

    /**
     * The [HomePostsAdapter] instance that is used to fill the [FragmentHomeBinding.postsRecyclerView].
     */
    private lateinit var postsAdapter: HomePostsAdapter

    /**
     * Indicates whether the screen is currently in the "Loading" state.
     */
    private var isRefreshing = false

    /**
     * Indicates whether it is necessary to run the "Retry" operation in the [HomeDataSource].
     */
    private var needRetry = false

    /**
     * The safe cast yields null under any other host activity, which is why every caller uses ?.
     * on the result.
     */
    private fun getMainActivity() = super.getActivity() as? MainActivity

    /**
     * Visibility means being the host's primary navigation fragment; preview playback and the stop
     * in onPause both depend on it.
     */
    private fun isCurrentVisible() = getMainActivity()?.supportFragmentManager?.primaryNavigationFragment == this

    /**
     * Called when the Fragment is visible to the user.
     */
    override fun onResume() {
        super.onResume()
        // Waits 2000 ms before auto-playing; onPause removes the callback, so a pause inside that
        // window never starts a preview.
        view?.postDelayed(playPreviewRunnable, PLAY_HIGHLIGHTED_VIEW_ON_RESUME_DELAY)
    }

    /**
     * Called when the Fragment is no longer  interacting with the user.
     */
    override fun onPause() {
        super.onPause()

        view?.removeCallbacks(playPreviewRunnable)

        if (isCurrentVisible())
            homePostsAutoPlayListener?.stopCurrentPreview(homePostsAutoPlayListener?.getCurrentVideoURLPlaying()) // Stop the preview.
    }

    /**
     * Creates and returns [View] of the [FragmentHomeBinding] object.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.viewBinding = FragmentHomeBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Called immediately after [onCreateView] has returned, but before any saved state has been restored in to the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when newInstance got no list, since the bundle then holds null under this key.
        val initialPosts: ArrayList<Post>? = this.arguments?.getParcelableArrayList(INITIAL_POSTS_PARAM)

        getMainActivity()?.hideNotificationBadge(MainActivity.TabItem.Shows)

        // Without initial posts the screen starts in the loading state; the networkState observer
        // clears it on LOADED or FAILED.
        this.isRefreshing = initialPosts == null

        this.homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        // Must exist before setupPostsRecyclerView, which registers it as the list's scroll
        // listener.
        this.homePostsAutoPlayListener = HomePostsAutoPlayListener(viewBinding.postsRecyclerView)
        // Passes this fragment along with the initial posts; it implements
        // HomeDataSource.OnNewItemListener, which receives onNewFirstItem.
        this.homeViewModel.init(initialPosts, this)

        // Order matters: setupPostsRecyclerView creates postsAdapter, and the observers set up
        // after it touch that lateinit property, which would throw if read earlier.
        setupToolbar()
        setupPostsRecyclerView()
        setupSwipeRefresh()
        setupConnectivityState()

        updateCastButton()
    }

    override fun onTabItemFocus() {
        if (isCurrentVisible())
            homePostsAutoPlayListener?.playHighlightedView()
        getMainActivity()?.hideNotificationBadge(MainActivity.TabItem.Shows)
    }

    override fun onTabItemBlur() {
        homePostsAutoPlayListener?.stopCurrentPreview()
    }

    private fun setupPostsRecyclerView() {
        // Opens the post details only when connected, otherwise reports the connection error.
        this.postsAdapter = HomePostsAdapter { post, playerViewProperties ->
            if (DoubleTapHelper.canClick) {
                if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
                    navigateToVideoDetails(post, playerViewProperties)
                } else {
                    showConnectionErrorMessage()
                }
            }
        }

        with(viewBinding.postsRecyclerView) {
            adapter = postsAdapter

            // No spacing above headers or position 0; for example position 0 gets none and a
            // normal post at position 3 gets the spacing.
            addItemDecoration(
                SpacingItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.spacing_list_item),
                    1
                ) { position ->
                    !postsAdapter.isHeader(position) && position != 0
                }
            )

            addItemDecoration(
                StickHeaderItemDecoration(
                    adapter = postsAdapter
                )
            )

            homePostsAutoPlayListener?.let(this::addOnScrollListener)

            // One-shot layout listener: once at least one item is fully visible, or the layout
            // manager is not linear, it posts the preview runnable, first dropping any pending
            // copy so playback starts once, and then unregisters itself.
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val linearLayoutManager = (layoutManager as? LinearLayoutManager)
                        if (linearLayoutManager == null || linearLayoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                            view?.removeCallbacks(playPreviewRunnable)
                            view?.post(playPreviewRunnable)
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    }
                }
            )
        }

        // Every new list hides the footer loading indicator before it is submitted.
        homeViewModel.posts.observe(viewLifecycleOwner, Observer {
            postsAdapter.setFooterState(false)
            postsAdapter.submitList(it)
        })
    }

    private fun setupSwipeRefresh() {
        // LOADING only shows the footer spinner; the top indicator follows isRefreshing, which is
        // copied onto the swipe view after every state.
        homeViewModel.networkState.observe(viewLifecycleOwner, Observer {

            when (it) {
                NetworkState.LOADING -> {
                    postsAdapter.setFooterState(true)
                }
                NetworkState.LOADED -> {
                    isRefreshing = false
                }
                is NetworkState.FAILED -> {
                    (it.exception as? ApolloException)?.sendToAnalytics(
                        operationName = "HomepageQuery", context = context
                    )
                    isRefreshing = false
                    showConnectionErrorMessage()
                    postsAdapter.setFooterState(false)
                }
            }

            with(viewBinding.swipeRefresh) {
                this.isRefreshing = this@HomeFragment.isRefreshing
            }
        })

        // Pulling down reloads the data source and marks the screen as refreshing.
        viewBinding.swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                invalidate()
            }
        })
    }

    private fun setupToolbar() {
        viewBinding.toolbarHome.setCastClickListener {
            homePostsAutoPlayListener?.stopCurrentPreview()
            getMainActivity()?.showCastDialog()
        }
    }

    private fun setupConnectivityState() {
        ConnectivityManager.liveConnectivityState.observe(viewLifecycleOwner, Observer {
            // needRetry is set only when an error hit a non-empty list; the data source is retried
            // once and the flag cleared, so later connectivity changes do nothing.
            if (it == ConnectivityState.AVAILABLE && needRetry) {
                homeViewModel.liveDataHomeDataSource.value?.retry()
                needRetry = false
            }
        })
    }

    fun updateCastButton() {
        viewBinding.toolbarHome.updateCastButton()
    }

    /**
     * Acts only when online: removes the lost-connection overlay if present, re-enables swiping
     * that showConnectionErrorScreen disabled, and reloads.
     */
    override fun reload() {
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
            val lostConnectionFragment =
                childFragmentManager.findFragmentByTag("com.pelvilor.ui.lostconnection.LostConnectionFragment")

            lostConnectionFragment?.let {
                childFragmentManager.beginTransaction()
                    .remove(it)
                    .commit()
            }

            with(viewBinding.swipeRefresh) {
                this.isEnabled = true
            }
            invalidate()
        }
    }

    private fun invalidate() {
        this.homeViewModel.liveDataHomeDataSource.value?.invalidate()
        isRefreshing = true
    }

    fun navigateToVideoDetails(post: Post?, playerViewProperties: ViewProperties? = null) {
        getMainActivity()?.navigateToFragment(
            VideoDetailsViewPagerFragment.newInstance(
                startPost = post,
                playerProperties = playerViewProperties
            ),
            "com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment",
            NAV_ANIMATION
        )
    }

    /**
     * The tag used here is the one reload looks up to remove the overlay; swiping is disabled so
     * the list cannot be refreshed underneath it.
     */
    private fun showConnectionErrorScreen() {
        childFragmentManager.beginTransaction()
            .add(viewBinding.container.id, LostConnectionFragment(), "com.pelvilor.ui.lostconnection.LostConnectionFragment")
            .commit()

        with(viewBinding.swipeRefresh) { this.isEnabled = false }
    }

    private fun showConnectionErrorMessage() {
        // Any connectivity state other than UNAVAILABLE shows nothing. An empty list gets the
        // full-screen error, a filled one keeps its posts and waits for the retry.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.UNAVAILABLE) {
            if (postsAdapter.itemCount == 0) {
                showConnectionErrorScreen()
            } else {
                needRetry = true
                getMainActivity()?.showNetworkErrorMessage()
            }
        }
    }

    /**
     * Stores the first post's id only when it is non-blank and differs from the saved one, so
     * repeated calls for the same post do not rewrite the preference.
     */
    override fun onNewFirstItem(item: HomePostStickyItem?) {
        val firstPostId = item?.post?.id?.takeIf { it.isNotBlank() && it != userPreferencesManager?.firstVideoFromShows }
        firstPostId?.let { userPreferencesManager?.firstVideoFromShows = it }
    }

    fun scrollToStart() {
        with(viewBinding.postsRecyclerView) {
            // The jump target is the smaller of itemCount and 10. With 50 items and the first
            // fully visible at 40 (beyond 10 + 5), the list jumps to 10 and then smooth-scrolls to
            // 0. At 12 it only smooth-scrolls.
            val startScrollPosition = if (postsAdapter.itemCount < START_SCROLL_UP_POSITION) {
                postsAdapter.itemCount
            } else {
                START_SCROLL_UP_POSITION
            }

            if ((layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() > startScrollPosition + START_SCROLL_OFFSET) {
                scrollToPosition(startScrollPosition)
            }
            smoothScrollToPosition(0)
        }
    }

    /**
     * Stop the current preview.
     */
    fun stopPreview() {
        // Cancels any pending auto-play so the preview is not restarted right after being stopped.
        view?.removeCallbacks(playPreviewRunnable)
        homePostsAutoPlayListener?.stopCurrentPreview(homePostsAutoPlayListener?.getCurrentVideoURLPlaying(), false)
    }

    /**
     * Play video in the preview mode
     */
    val playPreviewRunnable = Runnable {
        // Checked when the runnable runs, not when it is posted, since the fragment may have lost
        // primary status during the delay.
        if (isCurrentVisible())
            homePostsAutoPlayListener?.playHighlightedView()
    }
    /**
     * Utils constants for this [Fragment]
     */
    companion object {
        const val INITIAL_POSTS_PARAM = "posts"
        const val START_SCROLL_UP_POSITION = 10
        const val START_SCROLL_OFFSET = 5
        val NAV_ANIMATION = NavAnimation(
            R.anim.empty,
            R.anim.empty,
            R.anim.nav_fade_in,
            R.anim.nav_slide_down
        )

        const val TAG = "com.pelvilor.ui.home.HomeFragment"

        /**
         * Milliseconds, used as the postDelayed delay in onResume.
         */
        const val PLAY_HIGHLIGHTED_VIEW_ON_RESUME_DELAY = 2000L
        /**
         * Use this factory method to create a new instance of the [HomeFragment].
         *
         * @param initialList Use this parameter to provide a new instance of the [HomeFragment] with an initial list of data.
         *
         * If the [initialList] parameter is not null, a new instance of the [HomeFragment] with an initial list of data
         * will be created.
         *
         * If the [initialList] parameter is null, the new [HomeFragment]  will be created without an initial data, and will be
         * updated with an automatic loading from data source.
         *
         * @return Returns a new instance of the [HomeFragment].
         */
        fun newInstance(initialList: ArrayList<Post>? = null): HomeFragment {
            return HomeFragment().apply {
                // A null list is still stored under the key and read back as null, which selects
                // the loading path in onViewCreated.
                arguments = bundleOf(INITIAL_POSTS_PARAM to initialList)
            }
        }
    }
}
