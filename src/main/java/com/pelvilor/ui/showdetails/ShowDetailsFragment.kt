/*
 * Shows the details screen for one show and keeps its list, loading indicators and toolbar in step
 * with loading and connectivity. The Show passed in the arguments goes to the view model, and the
 * view model's paged items are fed to the adapter. Network-state updates set the spinner, the
 * swipe-to-refresh flags and the lost-connection view. When connectivity returns after a failed
 * load, the data source is retried once. Collapsing the app bar fades the toolbar title in and
 * swaps the back icon, and closing pops the parent fragment's child back stack before the parent
 * callback runs.
 */
package com.pelvilor.ui.showdetails

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.apollographql.apollo.exception.ApolloException
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.pelvilor.R
import com.pelvilor.data.ConnectivityManager
import com.pelvilor.data.ConnectivityState
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Show
import com.pelvilor.databinding.FragmentShowDetailsBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.extension.getColorFromAttr
import com.pelvilor.extension.sendToAnalytics
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.NavAnimation
import com.pelvilor.ui.common.SpacingItemDecoration
import com.pelvilor.utils.DoubleTapHelper
import com.pelvilor.utils.ThemeManager
import com.pelvilor.utils.ThemeState

class ShowDetailsFragment: Fragment() {
    /**
     * Set only when a load fails offline while items are already listed; the connectivity observer
     * clears it after one retry.
     */
    private var needRetry: Boolean = false
    /**
     * These two flags are copied to the swipe layout at the end of every network-state update, so
     * any handler must set them before that copy.
     */
    private var isRefreshing: Boolean = false
    private var isRefreshingEnabled: Boolean = false
    /**
     * Lets the offset listener act only when the bar crosses between collapsed and not collapsed,
     * not on every offset callback.
     */
    private var isShowingToolbar: Boolean = false

    companion object {
        const val ANIMATION_DURATION = 200L
        const val TAG = "com.pelvilor.ui.showdetails.ShowDetailsFragment"
        const val SHOW_PARAM = "show"

        /**
         * The Show travels as a Parcelable under SHOW_PARAM, and setupShow reads it back; without
         * it nothing is set up.
         */
        fun newInstance(show: com.pelvilor.data.model.Show) = ShowDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(SHOW_PARAM, show)
            }
        }

        /**
         * Entering and exiting use empty animations, while popping back fades the screen below in
         * and slides this one down.
         */
        val NAV_ANIMATION = NavAnimation(
            enter = R.anim.empty,
            exit = R.anim.empty,
            popEnter = R.anim.nav_fade_in,
            popExit = R.anim.nav_slide_down)
    }

    private lateinit var viewModel: ShowDetailsViewModel
    private lateinit var viewBinding: FragmentShowDetailsBinding
    private lateinit var showsItemsAdapter: ShowItemsAdapter

    /**
     * Resolved on each access; if the parent does not implement the interface, it is null and the
     * callbacks are skipped.
     */
    private val showDetailsCallback: ShowDetailsCallback?
        get() = parentFragment as? ShowDetailsCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ShowDetailsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentShowDetailsBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupShow must run first because it creates showsItemsAdapter, which
        // showConnectionErrorMessage reads when a failure arrives.
        setupShow()
        setupConnectivityState()
        setupSwipeRefresh()
        setupNetworkState()

        viewBinding.lostConnection.buttonRetry.setOnClickListener { retryListener(it) }
        context?.run {
            viewBinding.lostConnection.root.setBackgroundColor(getColorFromAttr(R.attr.showDetailsBackgroundColor))
        }
    }

    override fun onResume() {
        super.onResume()
        // Locks the screen to portrait while resumed, and onStop hands orientation back to the
        // user setting.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onStop() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        super.onStop()
    }

    private fun setupShow() {
        // With no Show argument, the view model, toolbar and list are left uninitialised.
        arguments?.getParcelable<Show>(SHOW_PARAM)?.let { show ->
            viewModel.init(show)
            setupToolbar(show)
            setupRecyclerView(show)
        }
    }

    private fun setupNetworkState() {
        viewModel.networkState.observe(viewLifecycleOwner, Observer {
            when (it) {
                NetworkState.LOADED -> {
                    viewBinding.spinner.visibility = View.GONE
                    isRefreshing = false
                    isRefreshingEnabled = true
                    hideLostConnectionView()
                }
                NetworkState.LOADING -> {
                    // The spinner appears only when loading starts from the lost-connection view,
                    // as a retry from the empty state does; otherwise the swipe indicator or list
                    // shows progress.
                    if (viewBinding.lostConnection.root.visibility == View.VISIBLE) {
                        viewBinding.spinner.visibility = View.VISIBLE
                        hideLostConnectionView()
                    }
                    // Pull-to-refresh stays off while a load runs, so a second invalidate cannot
                    // start during it.
                    isRefreshingEnabled = false
                }
                is NetworkState.FAILED -> {
                    (it.exception as? ApolloException)?.sendToAnalytics("ShowItemsQuery", this.context)
                    // After a failure the refresh indicator stops and pull-to-refresh stays off;
                    // the retry path is the button or the return of connectivity.
                    isRefreshing = false
                    isRefreshingEnabled = false
                    viewBinding.spinner.visibility = View.GONE
                    showConnectionErrorMessage()
                }
            }
            // Applied after every branch so the swipe layout always mirrors the flags set above.
            viewBinding.swipeRefresh.isRefreshing = isRefreshing
            viewBinding.swipeRefresh.isEnabled = isRefreshingEnabled
        })
    }

    private fun setupToolbar(show: Show) {
        // A dark header gets the light icon. This header-based choice is restored each time the
        // bar leaves the collapsed state.
        var backButtonImage = when (show.backgroundTreatment == "dark") {
            true -> {
                R.drawable.ic_back_light
            }
            false -> {
                R.drawable.ic_back_dark
            }
        }

        show.backgroundColor?.let { backgroundColorString ->
            val backgroundColor = Color.parseColor(backgroundColorString)
            viewBinding.headerImage.setBackgroundColor(backgroundColor)
        }

        Glide.with(viewBinding.root)
            .load(show.thumbnailURL)
            .into(viewBinding.headerImage)
        viewBinding.toolbarTitle.text = show.title

        // The button is disabled for 1000 ms so rapid taps cannot pop twice; close runs before the
        // parent is notified.
        viewBinding.toolbarBackButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                with(view) {
                    view.isEnabled = false
                    postDelayed({
                        view.isEnabled = true
                    }, 1000)
                    close()
                    showDetailsCallback?.onBackToParent()
                }
            }
        })

        setBackButtonImage(backButtonImage)

        viewBinding.appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Fully collapsed app bar shows the toolbar title
                if (appBarLayout.totalScrollRange + verticalOffset == 0) {
                    // For example, with totalScrollRange 300, an offset of -300 sums to 0 and
                    // counts as collapsed, while -299 takes the else branch.
                    if (isShowingToolbar) return
                    isShowingToolbar = true

                    // Once collapsed, the header is covered, so the icon follows the theme: LIGHT
                    // gets the dark icon and any other theme the light one.
                    val themeBackButtonImage = if (ThemeManager.getTheme(context) == ThemeState.LIGHT) {
                        R.drawable.ic_back_dark
                    } else {
                        R.drawable.ic_back_light
                    }
                    showToolbarTitle()
                    setBackButtonImage(themeBackButtonImage)
                } else {
                    if (!isShowingToolbar) return

                    isShowingToolbar = false
                    hideToolbarTitle()
                    setBackButtonImage(backButtonImage)
                }
            }
        })
    }

    private fun setupSwipeRefresh() {
        viewBinding.swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                invalidate()
            }
        })
    }

    private fun setBackButtonImage(drawableId: Int) {
        // Loads the drawable with no theme, so any tint comes from the drawable itself.
        viewBinding.toolbarBackButton.setImageDrawable(ResourcesCompat.getDrawable(resources, drawableId, null))
    }

    private fun setupRecyclerView(show: Show) {
        showsItemsAdapter = ShowItemsAdapter(show) {
            // Clicks are ignored unless DoubleTapHelper allows one; an accepted click closes this
            // screen and then reports the item to the parent.
            if (DoubleTapHelper.canClick) {
                close()
                showDetailsCallback?.onShowItemSelected(it)
            }
        }

        val spaceItemDecoration = SpacingItemDecoration(
            height = resources.getDimensionPixelSize(R.dimen.spacing_up_next_item),
            orientation = LinearLayout.VERTICAL
        )

        viewBinding.showItemRecyclerView.adapter = showsItemsAdapter
        viewBinding.showItemRecyclerView.addItemDecoration(spaceItemDecoration)
        // Each new list from the view model replaces the adapter's contents through submitList.
        viewModel.posts.observe(viewLifecycleOwner, Observer {
            showsItemsAdapter.submitList(it)
        })
    }

    private fun setupConnectivityState() {
        // Only AVAILABLE acts; it retries the data source currently held by the view model, if
        // any, and only when a failure flagged needRetry.
        ConnectivityManager.liveConnectivityState.observe(viewLifecycleOwner, Observer {
            when (it) {
                ConnectivityState.AVAILABLE -> {
                    if (needRetry) {
                        viewModel.liveDataShowDetailsDataSource.value?.retry()
                        needRetry = false
                    }
                }
                else -> {}
            }
        })
    }

    private fun invalidate() {
        // Invalidating the current data source makes it load again; isRefreshing stays true until
        // a LOADED or FAILED update clears it.
        viewModel.liveDataShowDetailsDataSource.value?.invalidate()
        isRefreshing = true
    }

    private fun showConnectionErrorMessage() {
        // Failures while connectivity is not UNAVAILABLE only stop the indicators, with no message
        // and no automatic retry.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.UNAVAILABLE) {
            // One item or none counts as no content, so the full-screen view replaces the list;
            // otherwise the activity shows a message over the loaded items, and the load is
            // retried once connectivity returns.
            if (showsItemsAdapter.itemCount <= 1) {
                showLostConnectionView()
            } else {
                needRetry = true
                (activity as? MainActivity)?.showNetworkErrorMessage()
            }
        }
    }

    private fun retryListener(view: View) {
        // The retry button does nothing until connectivity is AVAILABLE, so the lost-connection
        // view stays up.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
            invalidate()
        }
    }

    private fun showLostConnectionView() {
        viewBinding.lostConnection.root.visibility = View.VISIBLE
        viewBinding.lostConnection.buttonRetry.isClickable = true
    }

    private fun hideLostConnectionView() {
        // INVISIBLE rather than GONE keeps its layout space, and turning off clickability stops
        // the hidden retry button taking taps.
        viewBinding.lostConnection.root.visibility = View.INVISIBLE
        viewBinding.lostConnection.buttonRetry.isClickable = false
    }

    private fun showToolbarTitle() {
        // Cancels any running fade first so show and hide animations do not overlap when the bar
        // moves back and forth quickly.
        viewBinding.toolbarTitle.animation?.cancel()
        viewBinding.toolbarTitle.fadeIn(ANIMATION_DURATION)
    }

    private fun hideToolbarTitle() {
        viewBinding.toolbarTitle.animation?.cancel()
        viewBinding.toolbarTitle.fadeOut(ANIMATION_DURATION)
    }

    internal fun close() {
        // Pops the parent's child back stack synchronously, which is why callers run it before
        // notifying the parent callback.
        parentFragment?.childFragmentManager?.popBackStackImmediate()
    }
}
