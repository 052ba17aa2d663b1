/*
 * Hosts the three bottom-navigation tabs in one container and keeps each tab fragment alive,
 * switching between them by hiding and showing. Detail screens, web views and other content are
 * added on top of the tabs through the activity's fragment back stack. Push-notification extras,
 * intent data and deferred app links are turned into URLs and routed by handleDeepLinkUrl, which
 * picks a tab and, for videos, asks MainViewModel for the post and passes the result into the open
 * details pager. A back-stack listener and onResumeFragments keep the navigation bar elevation,
 * the screen orientation and the system bars in step with whether anything is stacked above the
 * tabs. Coroutines on uiScope read and update user preferences for the run count, the rate prompt
 * and the watched flag, and they are cancelled in onDestroy.
 */
package com.pelvilor.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.apollographql.apollo.exception.ApolloException
import com.facebook.applinks.AppLinkData
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.pelvilor.R
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.NotificationsEvents
import com.pelvilor.chromecast.CastManager
import com.pelvilor.chromecast.RecountMediaRouteDialogFactory
import com.pelvilor.data.API
import com.pelvilor.data.ConnectivityManager
import com.pelvilor.data.ConnectivityState
import com.pelvilor.data.Environment
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.databinding.ActivityMainBinding
import com.pelvilor.extension.inflate
import com.pelvilor.extension.isRootDomain
import com.pelvilor.extension.isShowURL
import com.pelvilor.extension.isVideoURL
import com.pelvilor.extension.isWireURL
import com.pelvilor.extension.getLongestNumber
import com.pelvilor.extension.sendToAnalytics
import com.pelvilor.extension.setNavigationBarColor
import com.pelvilor.extension.setStatusBarColor
import com.pelvilor.player.ExoplayerDownloadManager
import com.pelvilor.player.RecountPlayer
import com.pelvilor.service.NotificationManager
import com.pelvilor.ui.about.AboutFragment
import com.pelvilor.ui.castlistdialog.CastListDialogFragment
import com.pelvilor.ui.common.RequestRateAlert
import com.pelvilor.ui.home.HomeFragment
import com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment
import com.pelvilor.ui.webview.WebViewFragment
import com.pelvilor.ui.wire.WireFragment
import com.pelvilor.utils.ApplicationStateManager
import com.pelvilor.utils.DeviceDimensions
import com.pelvilor.utils.FocusableFragment
import com.pelvilor.utils.MailHelper
import com.pelvilor.utils.TabItemFocusListener
import com.pelvilor.utils.ThemeManager
import com.pelvilor.utils.ThumbnailSize
import com.pelvilor.utils.TopicSubscriptionManager
import com.pelvilor.utils.VideoStatus
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in handleNewIntent, not at declaration, so onResume checks isInitialized before
     * using it.
     */
    private lateinit var viewModel: MainViewModel
    private lateinit var viewBinding: ActivityMainBinding
    /**
     * When false, the next reselect of the current tab still pops the tab's child stack but skips
     * the scroll to the top, then sets this back to true. handleDeepLinkUrl sets it to false when
     * it selects a tab that is already selected.
     */
    private var itemSelectedByUser = true
    /**
     * Read from the inflated layout once in onCreate. It is restored whenever the activity back
     * stack empties, because the bar is flattened to 0 while content is stacked above the tabs.
     */
    private var defaultNavBarElevation = 0F
    /**
     * Optional list from the launching intent. It is used only when the Shows fragment is first
     * created, because later navigations reuse the existing fragment found by its tag.
     */
    private var initialHomeData: ArrayList<Post>? = null
    /**
     * Wall-clock millis set in onStop and read in onStart by updateSession, which then resets it
     * to 0. With 0, as on the first start, the difference is the whole epoch time, so the ad
     * threshold is always met.
     */
    private var lastSessionEndTime: Long = 0
    private val userPreferencesManager by lazy {
        UserPreferencesManager(this)
    }
    /**
     * Created once when the activity is constructed. The same instance is added in onResume and
     * removed in onPause, so each add has a matching remove.
     */
    private val castStateListener = createCastStateListener()
    private val requestRateAlert by lazy { RequestRateAlert(this) }

    /**
     * Cleared when a deep link opens a video and when the app comes back after at least
     * MINIMUM_MINUTES_DISABLE_ADS minutes away.
     */
    var isAdEnable = false
    /**
     * Holds the clip id from the last wire deep link. It is volatile, so a write is visible to
     * reads on other threads.
     */
    @Volatile var pendingWireClip = ""

    /**
     * Each entry ties a bottom-navigation menu id to the tag under which that tab's fragment is
     * added. The tag is the fragment class name, and every lookup of a tab fragment goes through
     * findFragmentByTag with it.
     */
    enum class TabItem(@IdRes val itemId: Int, val tag: String) {
        Wire(R.id.navigation_wire, WireFragment::class.java.name),
        Shows(R.id.navigation_shows, HomeFragment::class.java.name),
        About(R.id.navigation_about, AboutFragment::class.java.name);

        companion object {
            /**
             * Returns null for a menu id that matches no tab, and callers then do nothing.
             */
            fun findById(@IdRes id: Int): TabItem? {
                return values().find { it.itemId == id }
            }
        }
    }

    companion object {

        const val INITIAL_HOME_PARAM = "home"
        const val ORIGIN_PARAM = "origin"
        const val POST_ID_PARAM = "postID"
        const val WIRE_ID_PARAM = "wireID"

        /**
         * Ads are turned off after a 60-minute absence. The rate prompt needs at least 3 recorded
         * runs, 7 days since the last request (waived in the QA environment) and fewer than 3
         * earlier views. The run counter increments only while it is below 3.
         */
        const val MINIMUM_MINUTES_DISABLE_ADS = 60
        const val MINIMUM_APP_RUN_COUNT = 3
        const val MINIMUM_DAYS_TO_REQUEST = 7
        const val MAXIMUM_REQUEST_VIEW_COUNT = 3
        const val MAXIMUM_APP_RUN_COUNT = 3
        private const val KEY_NAV_BAR_ELEVATION = "key_nav_bar_elevation"

        /**
         * Used by navigateToFragment when no override is given. New content slides up while the
         * screen below fades out; on pop the screen below fades back in and the content slides
         * down.
         */
        val DEFAULT_NAV_ANIMATION = NavAnimation(
            enter = R.anim.nav_slide_up,
            exit = android.R.anim.fade_out,
            popEnter = R.anim.nav_fade_in,
            popExit = R.anim.nav_slide_down
        )
        /**
         * Horizontal push for callers that pass it to navigateToFragment: forward slides right to
         * left, and back reverses it.
         */
        val NAV_PUSH_ANIMATION = NavAnimation(
            enter = R.anim.enter_from_right,
            exit = R.anim.exit_to_left,
            popEnter = R.anim.enter_from_left,
            popExit = R.anim.exit_to_right
        )
    }

    /**
     * onDestroy cancels only the children of this job. Coroutines from updateVideoWatched,
     * showRequestRateAlert and checkFirstAppRun stop with the activity, and they run on the main
     * thread.
     */
    private val mainJob: CompletableJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + mainJob)

    override fun attachBaseContext(newBase: Context?) {
        // The context returned by ThemeManager replaces the base context before any resource is
        // read, so the stored theme mode applies from the first inflation.
        val theme = ThemeManager.loadThemeMode(newBase)
        super.attachBaseContext(theme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate, so the night mode is settled before saved fragments and
        // views are restored.
        delegate.applyDayNight()
        super.onCreate(savedInstanceState)
        viewBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Both helpers are initialised before handleNewIntent adds the first tab fragment further
        // down.
        DeviceDimensions.init(windowManager.defaultDisplay)
        ThumbnailSize.init(baseContext.applicationContext)

        with(lifecycle) {
            // Both observers follow this activity's lifecycle, so they start and stop with it.
            addObserver(ConnectivityManager(this@MainActivity))
            addObserver(ApplicationStateManager())
        }

        // Must run before handleNewIntent, because the first navigateToTab may build HomeFragment
        // from initialHomeData.
        setupInitialData()
        checkFirstAppRun()

        // Returns true for every item, so the bar always shows the tapped item as selected.
        // Picking another tab swaps fragments. Reselecting the current tab pops its child stack
        // back toward its root and, unless the reselect came from code, scrolls its list to the
        // top.
        viewBinding.bottomNav.setOnNavigationItemSelectedListener {

            // Inside this callback selectedItemId still holds the previous item, which is how a
            // tab change is told apart from a reselect.
            if (viewBinding.bottomNav.selectedItemId != it.itemId) {
                // Navigating to a new tab
                TabItem.findById(it.itemId)?.let { tab ->
                    navigateToTab(tab)
                }
            } else {
                // Clicking on a tab we are on
                selectedTabTag?.let {
                    supportFragmentManager.findFragmentByTag(it)?.let { fragment ->
                        if (fragment.childFragmentManager.backStackEntryCount > 0) {
                            // Pops by the name of the oldest child entry, inclusive, to clear the
                            // tab's child stack back to its root screen.
                            val entry = fragment.childFragmentManager.getBackStackEntryAt(0)
                            fragment.childFragmentManager.popBackStack(
                                entry.name,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE
                            )
                        }
                    }
                }

                // A reselect triggered by handleDeepLinkUrl consumes the false flag here once, so
                // the list keeps its position.
                if (!itemSelectedByUser) {
                    itemSelectedByUser = true
                    return@setOnNavigationItemSelectedListener true
                }

                when (it.itemId) {
                    TabItem.Shows.itemId -> {
                        showsFragment?.scrollToStart()
                    }
                    TabItem.Wire.itemId -> {
                        wireFragment?.scrollToStart()
                    }
                }
            }
            true
        }

        // Read after setContentView, so it holds the elevation given by the layout and theme.
        defaultNavBarElevation = viewBinding.bottomNav.elevation

        // Runs after every change to the activity back stack. The bar is flat while anything is
        // stacked above the tabs.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount > 0) {
                viewBinding.bottomNav.elevation = 0F
            } else {
                viewBinding.bottomNav.elevation = defaultNavBarElevation
            }

            // While a video or clip details screen is still added, the activity does not touch the
            // player, orientation or bars. Only once both are gone does it reset them.
            val videoDetailsFragment = supportFragmentManager.findFragmentByTag(VideoDetailsViewPagerFragment::class.java.name)
            // Found by the literal class name, which must match the tag the clip screen was added
            // with.
            val clipDetailsFragment = supportFragmentManager.findFragmentByTag("com.pelvilor.ui.clipdetails.ClipDetailsFragment")
            val isVideoDetailsWithTransitionAnimation = (videoDetailsFragment?.isAdded == true) || (clipDetailsFragment?.isAdded == true)

            if (!isVideoDetailsWithTransitionAnimation) {
                if (viewBinding.bottomNav.selectedItemId == TabItem.Shows.itemId) {
                    // On the Shows tab the running preview is stopped, and the shared player is
                    // rewound, muted and paused, so returning to the feed does not resume playback
                    // with sound.
                    showsFragment?.homePostsAutoPlayListener?.stopCurrentPreview()
                    RecountPlayer.getInstance(this).apply {
                        this.seekTo(0)
                        audioComponent?.volume = 0F
                        this.playWhenReady = false
                    }
                }
                // Details screens may rotate to landscape; leaving them forces portrait and
                // restores the normal bars and colours.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                setPortraitUIFlags()

                // With the stack empty, the visible tab fragment is told it has regained focus if
                // it implements TabItemFocusListener.
                if (supportFragmentManager.backStackEntryCount == 0) {
                    TabItem.findById(viewBinding.bottomNav.selectedItemId)?.let { tabItem ->
                        (supportFragmentManager.findFragmentByTag(tabItem.tag) as? TabItemFocusListener)?.onTabItemFocus()
                    }
                }
            }
        }

        // handleNewIntent also creates viewModel, so every setup call below that observes it must
        // come after this line.
        handleNewIntent(intent)

        // The token arrives asynchronously. The listener is scoped to this activity, and the token
        // is stored in MailHelper.fcmToken when it arrives.
        FirebaseMessaging.getInstance().token.addOnSuccessListener(this) {
            MailHelper.fcmToken = it
        }

        setupTopicsSubscription()
        setupCastManager()
        // Badge views are inflated into the Wire and Shows items here. showNotificationBadge and
        // hideNotificationBadge only toggle visibility and find nothing before this runs.
        setupNotificationBadge(TabItem.Wire)
        setupNotificationBadge(TabItem.Shows)
        // Must follow handleNewIntent because it observes viewModel.firstVideoId.
        setupFirstVideoUpdate()
        setupUIColors()
    }

    override fun onDestroy() {
        // Releases the shared player and the download manager and cancels pending preference
        // coroutines. updateTheme's recreate also passes through here.
        RecountPlayer.destroy()
        uiScope.coroutineContext.cancelChildren()
        ExoplayerDownloadManager.onDestroy()
        super.onDestroy()
    }

    /**
     * Applies the same elevation rule as the back-stack listener, so the bar matches the stack
     * even when no change event has fired since the fragments resumed.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        if (supportFragmentManager.backStackEntryCount == 0) {
            viewBinding.bottomNav.elevation = defaultNavBarElevation
        } else {
            viewBinding.bottomNav.elevation = 0F
        }
    }

    override fun onResume() {
        super.onResume()
        CastManager.addCastStateListener(castStateListener)
        // Refetches initial data on every resume once the model exists.
        if (this::viewModel.isInitialized) {
            viewModel.fetchInitialData()
        }
    }

    override fun onPause() {
        super.onPause()
        CastManager.removeCastStateListener(castStateListener)
    }

    override fun onStop() {
        super.onStop()
        // Marks the end of the visible session for updateSession in the next onStart.
        lastSessionEndTime = Date().time
    }

    override fun onStart() {
        super.onStart()
        updateSession()
    }

    /**
     * Forwards window focus only to the topmost stacked fragment, found by using its entry name as
     * a tag, and only if it implements FocusableFragment. With an empty stack no fragment is told.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        supportFragmentManager.backStackEntryCount.takeIf { it > 0 }?.let {
            val entry = supportFragmentManager.getBackStackEntryAt(it - 1)
            (supportFragmentManager.findFragmentByTag(entry.name) as? FocusableFragment)?.onFocusChange(hasFocus)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Handled before setIntent, so the extras and data are stripped from the incoming intent,
        // which then becomes the activity's intent.
        handleNewIntent(intent)
        setIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the captured default elevation under KEY_NAV_BAR_ELEVATION.
        outState.putFloat(
            KEY_NAV_BAR_ELEVATION,
            defaultNavBarElevation
        )
    }

    override fun onBackPressed() {
        // When the video details pager is present it may consume the back press itself. Only when
        // it declines does the normal back run, followed by a check whether to show the rate
        // prompt.
        val videoDetailsFragment = supportFragmentManager.findFragmentByTag(VideoDetailsViewPagerFragment::class.java.name) as? VideoDetailsViewPagerFragment
        if (videoDetailsFragment != null) {
            if (!videoDetailsFragment.shouldOverrideOnBackPressed()) {
                super.onBackPressed()
                showRequestRateAlert()
            }
        } else {
            super.onBackPressed()
        }
    }

    private fun handleNewIntent(intent: Intent) {
        // Priority is the post id extra, then the wire id extra, then the data URI, and each
        // becomes a URL for handleDeepLinkUrl. A post id of 123 becomes "/watch/123". With none of
        // them the current tab is shown again, which is how the first tab is added on launch.
        val postId = intent.getStringExtra(POST_ID_PARAM)
        val wireId = intent.getStringExtra(WIRE_ID_PARAM)

        // Later calls, such as from onNewIntent, get back the same model instance for this
        // activity.
        viewModel = ViewModelProviders.of(this@MainActivity).get(MainViewModel::class.java)

        when {
            postId != null -> {
                AnalyticsHelper.sendEvent(NotificationsEvents.OnPushNotificationReceived(postId))
                handleDeepLinkUrl("/watch/$postId")
            }
            wireId != null -> {
                handleDeepLinkUrl("/wire/$wireId")
            }
            intent.data != null -> {
                intent.data?.toString()?.let { url ->
                    handleDeepLinkUrl(url)
                }
            }
            else -> {
                forceNavigateToCurrentTab()
            }
        }

        // Queried on every handled intent. When a target URI comes back, it is routed through
        // handleDeepLinkUrl like a direct link.
        AppLinkData.fetchDeferredAppLinkData(this.baseContext) {
            it?.targetUri?.toString()?.let { url ->
                // The SDK calls back on its own thread.
                runOnUiThread { handleDeepLinkUrl(url) }
            }
        }

        // Clearing the extras and data stops the same link from being routed again if this intent
        // is handled a second time.
        intent.removeExtra(POST_ID_PARAM)
        intent.removeExtra(WIRE_ID_PARAM)

        intent.data = null

        viewModel.fetchInitialData()
    }

    /**
     * Chooses the route from the URL's shape, checked in order: video, wire, root or show page,
     * and anything else opens in a web view. The id used for videos and clips is the longest run
     * of digits that getLongestNumber finds in the URL.
     */
    private fun handleDeepLinkUrl(url: String) {
        when {
            url.isVideoURL -> {
                // False only when Shows is already selected. Only then does the next line go
                // through the listener's reselect branch, where the flag suppresses the scroll to
                // the top.
                itemSelectedByUser = selectedTabTag != TabItem.Shows.tag
                viewBinding.bottomNav.selectedItemId = TabItem.Shows.itemId
                setupDeepLink()
                // Without a number the empty details screen opened by setupDeepLink stays up and
                // no post is fetched.
                url.getLongestNumber()?.let {
                    viewModel.fetchPost(postId = it)
                }
            }
            url.isWireURL -> {
                forceNavigateToCurrentTab()
                // The current tab is shown first, and a wire URL with no number stops here.
                val clipId = url.getLongestNumber() ?: return
                pendingWireClip = clipId
                // Content stacked above the tabs is popped so the wire list is visible.
                // scrollToClip runs only if the Wire fragment is found by its tag, and
                // pendingWireClip keeps the id either way.
                removeOpenedContent()
                itemSelectedByUser = selectedTabTag != TabItem.Wire.tag
                viewBinding.bottomNav.selectedItemId = TabItem.Wire.itemId
                wireFragment?.scrollToClip(pendingWireClip)
            }
            url.isRootDomain || url.isShowURL -> {
                forceNavigateToCurrentTab()
            }
            else -> {
                // Any other URL opens in an in-app web view above the current tab.
                forceNavigateToCurrentTab()
                openWebView(url)
            }
        }
    }

    private fun forceNavigateToCurrentTab() {
        // Re-navigating to the selected tab re-shows its fragment, or creates it if none exists
        // under its tag.
        TabItem.findById(viewBinding.bottomNav.selectedItemId)?.let {
            navigateToTab(it)
        }
    }

    /**
     * Order matters: ads are turned off, stacked content is cleared, and an empty details screen
     * is opened. Then the post and network-state observers are registered so the fetched post, or
     * its failure, reaches that screen.
     */
    private fun setupDeepLink() {
        isAdEnable = false
        removeOpenedContent()
        showsFragment?.navigateToVideoDetails(null)
        setupPostOpen()
        setupPostNetworkState()
    }

    private val selectedTabTag: String?
        get() {
            val itemId = viewBinding.bottomNav.selectedItemId
            // Null when the selected menu id matches no tab.
            return TabItem.findById(itemId)?.tag
        }

    /**
     * Null until the Shows tab has been added, or when the fragment under that tag is not a
     * HomeFragment.
     */
    private val showsFragment: HomeFragment?
        get() {
            return supportFragmentManager.findFragmentByTag(TabItem.Shows.tag) as? HomeFragment
        }

    /**
     * Null until the Wire tab has been added, or when the fragment under that tag is not a
     * WireFragment.
     */
    private val wireFragment: WireFragment?
        get() {
            return supportFragmentManager.findFragmentByTag(TabItem.Wire.tag) as? WireFragment
        }

    private fun setupInitialData() {
        // Null when the launching intent carries no list.
        initialHomeData = intent.getParcelableArrayListExtra(INITIAL_HOME_PARAM)
    }

    private fun setupPostOpen() {
        // One-shot observer that ignores nulls. The first post is pushed into the details pager,
        // then the post is cleared, both observers are removed and the fetch manager is reset. A
        // later deep link must register again through setupDeepLink.
        viewModel.post.observe(this@MainActivity, Observer { post: Post? ->
            post?.let {
                updateVideoDetailFragment(it)

                viewModel.apply {
                    clearPost()

                    this.post.removeObservers(this@MainActivity)
                    networkState.removeObservers(this@MainActivity)

                    resetFetchManager()
                }
            }
        })
    }

    private fun setupPostNetworkState() {
        // On FAILED it reports Apollo errors, pops the details pager, shows the error and removes
        // both observers. Other states leave the observer in place.
        viewModel.networkState.observe(this@MainActivity, Observer { networkState: NetworkState? ->
            if (networkState is NetworkState.FAILED) {
                (networkState.exception as? ApolloException)?.sendToAnalytics("PostQuery", this)

                resetPostNavigationStack(false)

                showNetworkErrorMessage()

                viewModel.apply {
                    this.networkState.removeObservers(this@MainActivity)
                    post.removeObservers(this@MainActivity)
                    resetFetchManager()
                }
            }
        })
    }

    private fun setupNotificationBadge(tab: TabItem) {
        // If the tab item view is not found, no badge is added.
        getBottomNavigationItem(tab)?.inflate(R.layout.item_notification_badge, true)
    }

    private fun setupTopicsSubscription() {
        // Does nothing while the system setting matches the stored one. For example, stored false
        // and system true subscribes both topics and then stores true. Stored true and system
        // false unsubscribes any topic flagged true.
        val areNotificationsEnabled = NotificationManager(baseContext).isNotificationEnabled()
        val areNotificationsEnabledLocally = userPreferencesManager.isNotificationEnabled

        if (areNotificationsEnabled == areNotificationsEnabledLocally) {
            return
        }

        if (areNotificationsEnabled) {
            if (userPreferencesManager.isSubscribedToShowsTopic == null || !areNotificationsEnabledLocally) {
                subscribeToShowsTopic()
            }
            if (userPreferencesManager.isSubscribedToWireTopic == null || !areNotificationsEnabledLocally) {
                subscribeToWireTopic()
            }
        } else {
            unsubscribeToShowsTopic()
            unsubscribeToWireTopic()
        }

        userPreferencesManager.isNotificationEnabled = areNotificationsEnabled
    }

    private fun subscribeToShowsTopic() {
        // Skips when already flagged true. The stored flag is written from the callback passed to
        // TopicSubscriptionManager, not immediately.
        if (userPreferencesManager.isSubscribedToShowsTopic != true) {
            TopicSubscriptionManager.subscribeToTopic(TopicSubscriptionManager.Topic.SHOWS, {
                userPreferencesManager.isSubscribedToShowsTopic = true
            })
        }
    }

    private fun subscribeToWireTopic() {
        // Same pattern as the Shows topic: skipped when flagged true, and the flag is set from the
        // callback.
        if (userPreferencesManager.isSubscribedToWireTopic != true) {
            TopicSubscriptionManager.subscribeToTopic(TopicSubscriptionManager.Topic.WIRE, {
                userPreferencesManager.isSubscribedToWireTopic = true
            })
        }
    }

    private fun unsubscribeToShowsTopic() {
        // Only a flag of exactly true triggers the call, so a topic never recorded (null) is left
        // alone.
        if (userPreferencesManager.isSubscribedToShowsTopic == true) {
            TopicSubscriptionManager.unsubscribeFromTopic(TopicSubscriptionManager.Topic.SHOWS, {
                userPreferencesManager.isSubscribedToShowsTopic = false
            })
        }
    }

    private fun unsubscribeToWireTopic() {
        // Same rule as for Shows: only a stored true leads to an unsubscribe, and the flag is
        // cleared from the callback.
        if (userPreferencesManager.isSubscribedToWireTopic == true) {
            TopicSubscriptionManager.unsubscribeFromTopic(TopicSubscriptionManager.Topic.WIRE, {
                userPreferencesManager.isSubscribedToWireTopic = false
            })
        }
    }

    private fun setupFirstVideoUpdate() {
        // Null or empty ids and unchanged ids are ignored. From a stored empty id to "42", the id
        // is only saved. From "41" to "42", Shows reloads if selected, otherwise its badge is
        // shown.
        viewModel.firstVideoId.observe(this@MainActivity, Observer {
            val currentVideoId = userPreferencesManager.firstVideoFromShows ?: ""
            val nextVideoId = it
            if (nextVideoId.isNullOrEmpty() || currentVideoId == nextVideoId) {
                return@Observer
            }

            userPreferencesManager.firstVideoFromShows = nextVideoId

            if (currentVideoId.isNotEmpty()) {
                if (viewBinding.bottomNav.selectedItemId == TabItem.Shows.itemId) {
                    showsFragment?.reload()
                } else {
                    showNotificationBadge(TabItem.Shows)
                }
            }
        })
    }

    private fun setupUIColors() {
        // Any mode other than MODE_NIGHT_NO, including following the system, uses the dark
        // background colour. The status bar is tinted from API 23 and the navigation bar from API
        // 26.
        val theme = ThemeManager.getTheme(baseContext)

        val isLightTheme = theme == AppCompatDelegate.MODE_NIGHT_NO

        val colorId = if (isLightTheme) R.color.colorAppBackgroundLight else R.color.colorAppBackgroundDark

        val color = ResourcesCompat.getColor(baseContext.resources, colorId, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(color, isLightTheme)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setNavigationBarColor(color, isLightTheme)
        }
    }

    /**
     * Reuses the fragment found under the tab's tag or builds a new one. The Shows and Wire
     * fragments get blur and focus calls to match the target. Then one reordered transaction hides
     * the selected tab's fragment, shows or adds the target, and makes it the primary navigation
     * fragment.
     */
    private fun navigateToTab(tab: TabItem) {
        val newFragment = supportFragmentManager.findFragmentByTag(tab.tag) ?: when (tab) {
            TabItem.Wire -> WireFragment.newInstance()
            TabItem.Shows -> HomeFragment.newInstance(
                initialHomeData
            )
            TabItem.About -> AboutFragment()
        }

        if (newFragment is HomeFragment) {
            wireFragment?.onTabItemBlur()
            newFragment.onTabItemFocus()
        } else if (newFragment is WireFragment) {
            showsFragment?.onTabItemBlur()
            wireFragment?.onTabItemFocus()
        } else {
            showsFragment?.onTabItemBlur()
            wireFragment?.onTabItemBlur()
        }

        supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .let {
                // From the item listener this is still the old tab. When the current tab is
                // re-shown, the same fragment is hidden and then shown in one transaction, so it
                // ends up visible.
                val currentFragment = supportFragmentManager.findFragmentByTag(selectedTabTag)
                if (currentFragment != null) {
                    it.hide(currentFragment)
                }
                it
            }
            .let {
                val fragment = supportFragmentManager.findFragmentByTag(tab.tag)
                if (fragment != null && it.show(fragment) != null) {
                    it
                } else {
                    // A new fragment is added under the tab's tag, so later lookups through
                    // TabItem.tag find it.
                    it.add(viewBinding.container.id, newFragment, tab.tag)
                }
            }
            .setPrimaryNavigationFragment(newFragment)
            .commit()
    }

    /**
     * Adds over the tabs instead of replacing, so the tab fragment stays underneath. The entry
     * name equals the tag, which onWindowFocusChanged, updateVideoDetailFragment and
     * removeOpenedContent rely on to find or pop the screen.
     */
    fun navigateToFragment(fragment: Fragment, tag: String?, overrideAnimation: NavAnimation? = null) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                (overrideAnimation ?: DEFAULT_NAV_ANIMATION).enter,
                (overrideAnimation ?: DEFAULT_NAV_ANIMATION).exit,
                (overrideAnimation ?: DEFAULT_NAV_ANIMATION).popEnter,
                (overrideAnimation ?: DEFAULT_NAV_ANIMATION).popExit)
            .add(viewBinding.container.id, fragment, tag)
            .setPrimaryNavigationFragment(fragment)
            .addToBackStack(tag)
            .commit()
    }

    fun resetPostNavigationStack(showRateAlert: Boolean = false) {
        // Synchronously pops the entry named after the pager class, plus everything pushed after
        // it. If no entry has that name, nothing is popped.
        supportFragmentManager.popBackStackImmediate(
            VideoDetailsViewPagerFragment::class.java.name,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )

        if (showRateAlert) {
            showRequestRateAlert()
        }
    }

    fun showCastDialog() {
        // While connecting only a toast is shown. With no routes nothing happens. When connected
        // the controller dialog opens, otherwise the device list, both under the same tag.
        if (CastManager.getCastState() != CastState.CONNECTING) {
            if (CastManager.getRoutesInfoAvailable().isEmpty()) {
                return
            }

            if (CastManager.isConnected()) {
                val dialogFragment = RecountMediaRouteDialogFactory().onCreateControllerDialogFragment()
                dialogFragment.show(supportFragmentManager, "CastBottomSheet")
            } else {
                val fragment = CastListDialogFragment()
                fragment.show(supportFragmentManager, "CastBottomSheet")
            }
        } else {
            Toast.makeText(applicationContext, resources.getString(R.string.label_connecting_to_chromecast), Toast.LENGTH_SHORT).show()
        }
    }

    fun showNetworkErrorMessage() {
        // A null state, before connectivity is known, also counts as not AVAILABLE, so the message
        // is shown.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
            return
        }

        val message = resources.getString(R.string.text_trouble_connecting)
        showErrorMessage(message)
    }

    fun showErrorMessage(message: String) {
        // The navigation bar counts as visible only when nothing is stacked above the tabs, and
        // the margin is chosen to match.
        val isBottomNavAvailable = supportFragmentManager.backStackEntryCount == 0

        val bottomMargin = if (isBottomNavAvailable) {
            resources.getDimensionPixelSize(R.dimen.bottom_margin_snack_bar_with_bottom_nav)
        } else {
            resources.getDimensionPixelSize(R.dimen.bottom_margin_snack_bar_without_bottom_nav)
        }

        val snackBar = Snackbar.make(viewBinding.snackContainer, message, Snackbar.LENGTH_LONG)
        snackBar.view.apply {
            layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply {
                this.bottomMargin = bottomMargin
            }
        }
        // Material 1.2 puts back the margins the snackbar was made with when it shows; the anchor
        // keeps it above the navigation.
        if (isBottomNavAvailable) snackBar.anchorView = viewBinding.bottomNav
        snackBar.show()
    }

    fun updateVideoWatched(wasVideoWatched: Boolean) {
        uiScope.launch {
            // Only ever changes the stored flag from false to true; a false argument never clears
            // it.
            if (!userPreferencesManager.getAnyVideoWatched() && wasVideoWatched) {
                userPreferencesManager.setAnyVideoWatched(true)
            }
        }
    }

    private fun updateVideoDetailFragment(post: Post, showID: String? = null) {
        // The pager a deep link opened may still be a pending transaction when a fast answer arrives.
        supportFragmentManager.executePendingTransactions()
        if (supportFragmentManager.backStackEntryCount > 0) {
            val entryTag = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name

            val fragment = supportFragmentManager.findFragmentByTag(entryTag) as? VideoDetailsViewPagerFragment
            fragment?.updateVideo(post, showID)
        }
    }

    fun openWebView(url: String) {
        // Opens only when connectivity is AVAILABLE. The entry name "com.pelvilor.ui.webview" is
        // the one removeOpenedContent pops.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
            navigateToFragment(WebViewFragment.newInstance(url), "com.pelvilor.ui.webview")
        } else {
            showNetworkErrorMessage()
        }
    }

    fun updateTheme() {
        ThemeManager.loadThemeMode(this)
        // recreate runs the lifecycle again through attachBaseContext and onCreate, which apply
        // the loaded mode.
        recreate()
    }

    /**
     * All five conditions must hold. For example, 3 runs, a video watched, rating not completed,
     * the last request 8 days ago and 1 earlier view gives 8 >= 7 and 1 < 3, so the alert shows.
     */
    private fun showRequestRateAlert() {
        uiScope.launch {
            val appRunCount = userPreferencesManager.getAppRunCount()
            val showRequestViewCount = userPreferencesManager.getRateRequestViewCount()
            val isRateCompleted = userPreferencesManager.getRateCompleted()
            val lastRequestRateDate = userPreferencesManager.getLastRequestRateDate()
            // Whole days truncated, so 6 days and 23 hours counts as 6.
            val difference = TimeUnit.MILLISECONDS.toDays(Date().time - Date(lastRequestRateDate).time)

            val anyVideoWatched = userPreferencesManager.getAnyVideoWatched()

            val shouldRequestRate =
                anyVideoWatched &&
                appRunCount >= MINIMUM_APP_RUN_COUNT &&
                !isRateCompleted &&
                (difference >= MINIMUM_DAYS_TO_REQUEST || API.environment == Environment.QA) &&
                showRequestViewCount < MAXIMUM_REQUEST_VIEW_COUNT

            if (shouldRequestRate) {
                requestRateAlert.show(uiScope)
            }
        }
    }

    private fun checkFirstAppRun() {
        uiScope.launch {
            // Every onCreate counts, including recreations, until the stored count reaches 3.
            if (userPreferencesManager.getAppRunCount() < MAXIMUM_APP_RUN_COUNT) {
                userPreferencesManager.incrementAppRunCount()
            }
        }
    }

    fun setLandscapeUIFlags() {
        // The fullscreen window flag together with the immersive-sticky flags hides the status and
        // navigation bars. The layout flags lay content out as if the bars were absent.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window?.decorView?.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
        )
    }

    fun setPortraitUIFlags() {
        // Undoes the landscape flags. setupUIColors is rerun because clearing the visibility flags
        // also drops the light-bar appearance it sets.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        setupUIColors()
    }

    private fun updateSession() {
        // For example, stopping at 10:00 and starting at 11:05 gives 65 minutes, which is at least
        // 60, so ads are turned off. Resetting to 0 makes an onStart without a fresh onStop count
        // as a long absence.
        val differenceInMillis = Date().time - lastSessionEndTime
        val minutesDifference = TimeUnit.MILLISECONDS.toMinutes(differenceInMillis)
        if (minutesDifference >= MINIMUM_MINUTES_DISABLE_ADS) {
            isAdEnable = false
        }
        lastSessionEndTime = 0L
    }

    private fun setupCastManager() {
        CastManager.setup(applicationContext)
        createCastStateListener()
    }

    private fun createCastStateListener(): CastStateListener {
        // Any cast state change refreshes the cast buttons on whichever of the Shows and Wire
        // fragments exist.
        return CastStateListener { castState ->
            showsFragment?.updateCastButton()
            wireFragment?.updateCastButton()
        }
    }

    private fun getBottomNavigationItem(tabItem: TabItem): BottomNavigationItemView? {
        // Relies on the menu view being the navigation bar's first child; otherwise the cast
        // yields null and badge calls do nothing.
        return (viewBinding.bottomNav.getChildAt(0) as? BottomNavigationMenuView)?.findViewById(tabItem.itemId)
    }

    private fun getBottomNavigationItemNotificationBadge(tabItem: TabItem): FrameLayout? {
        // Null until setupNotificationBadge has inflated the badge layout for that tab.
        return getBottomNavigationItem(tabItem)?.findViewById<FrameLayout>(R.id.notifications_badge)
    }

    fun showNotificationBadge(tabItem: TabItem) {
        getBottomNavigationItemNotificationBadge(tabItem)?.isVisible = true
    }

    fun hideNotificationBadge(tabItem: TabItem) {
        getBottomNavigationItemNotificationBadge(tabItem)?.isVisible = false
    }

    private fun removeOpenedContent() {
        // Pops the web view, then clip details, then the video pager, each synchronously by entry
        // name and inclusive, which also removes anything pushed after each of them.
        supportFragmentManager.popBackStackImmediate(
            "com.pelvilor.ui.webview",
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        supportFragmentManager.popBackStackImmediate(
            "com.pelvilor.ui.clipdetails.ClipDetailsFragment",
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        resetPostNavigationStack(false)
    }

    /**
     * These delegates return null, or do nothing, while the matching tab fragment has not been
     * added.
     */
    fun stopPreview() = showsFragment?.stopPreview()

    fun getRootView(): ConstraintLayout =  viewBinding.root

    fun removePendingFooterBanner(postId: String) {
        wireFragment?.removePendingFooterBanner(postId)
    }

    /**
     * Pauses the wire highlight only if the Wire fragment and its autoplay listener exist.
     */
    fun pauseWire() = wireFragment?.wirePostAutoPlayListener?.pauseCurrentHighlight()

    fun currentWireVideoStatus(): VideoStatus? {
        return wireFragment?.wirePostAutoPlayListener?.currentHighlightVideoStatus
    }

    fun currentWireVideoFullScreenOptions(): WireFragment.WireFullScreenOptions? {
        return wireFragment?.wireFullScreenOptions
    }

}
