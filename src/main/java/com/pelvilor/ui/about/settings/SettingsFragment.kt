/*
 * Builds and runs a settings screen whose rows cover notifications, two topic subscriptions,
 * theme, autoplay, feedback and legal, shown through SettingsAdapter. A main-thread coroutine
 * builds the rows and posts them to a LiveData. Its observer passes them to the adapter, fades the
 * list in and then checks the notification state, and onResume repeats that check each time the
 * screen returns. Each click goes by the row's tag to a handler that changes stored preferences,
 * topic subscriptions or the activity. Whether notifications are on decides if the two topic rows
 * appear, and showing or hiding them also subscribes or unsubscribes both topics.
 */
package com.pelvilor.ui.about.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.pelvilor.R
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.NotificationsEvents
import com.pelvilor.data.sharedPreferences.SharedPreferencesConstants
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.databinding.FragmentSettingsBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.service.NotificationManager
import com.pelvilor.ui.MainActivity
import com.pelvilor.utils.DoubleTapHelper
import com.pelvilor.utils.MailHelper
import com.pelvilor.utils.ThemeManager
import com.pelvilor.utils.ThemeState
import com.pelvilor.utils.TopicSubscriptionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class SettingsFragment : Fragment() {

    /**
     * Created lazily so requireContext runs only when first used, which happens after the view
     * exists; touching it before the fragment is attached would throw.
     */
    private val notificationManager by lazy { NotificationManager(requireContext()) }

    private val userPreferencesTags by lazy { SharedPreferencesConstants.UserPreferencesTags(requireContext()) }

    private val userPreferencesManager by lazy { UserPreferencesManager(requireContext()) }

    private lateinit var viewBinding: FragmentSettingsBinding

    private lateinit var settingsAdapter: SettingsAdapter

    /**
     * Starts as an empty list rather than null, so the observer's first delivery can be empty;
     * setTopicsPreferenceAvailable guards that case with its isNotEmpty check.
     */
    private val settingsItems = MutableLiveData<ArrayList<SettingsAdapter.SettingItem>>().apply { value = arrayListOf() }

    /**
     * Restored from saved state in onViewCreated and ORed with the stored theme in
     * getDarkThemeEnabled, so once true it reports dark until the fragment is rebuilt without it.
     */
    private var darkThemeEnabled = false

    /**
     * Parent of every coroutine launched below; onDetach cancels only its children, so the job
     * itself stays active and later launches still run.
     */
    private val preferencesJob = Job()

    private val uiScope = CoroutineScope(Dispatchers.Main + preferencesJob)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentSettingsBinding.inflate(inflater, container, false)

        return viewBinding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.textAppVersion.text = "v.2.1.4(28)"

        // On a first start savedInstanceState is null, so the field keeps its current value.
        darkThemeEnabled = savedInstanceState?.getBoolean(DARK_THEME_PARAM) ?: darkThemeEnabled

        // The list stays invisible until the observer receives data and fades it in.
        viewBinding.settingList.alpha = 0f

        // Dispatchers.Main dispatches rather than running inline, so the coroutine body runs after
        // setupRecyclerView has registered the observer that receives its postValue.
        setupSettingsItemsInitialState()

        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Notification permission can change in system settings while the screen is away, so it is
        // checked again here; before the adapter exists the call returns at once.
        updateNotificationPreference()
    }

    override fun onDetach() {
        super.onDetach()
        uiScope.coroutineContext.cancelChildren()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(DARK_THEME_PARAM, darkThemeEnabled)
    }

    private fun setupSettingsItemsInitialState() {
        uiScope.launch {
            // The row's value is the system notification state at build time;
            // updateNotificationPreference keeps it current afterwards.
            val itemNotification = SettingsAdapter.SettingItem(
                getString(R.string.title_enable_notifications_option),
                SettingsAdapter.SettingType.CLICKABLE,
                userPreferencesTags.notifications,
                notificationManager.isNotificationEnabled()
            )

            val itemTheme = SettingsAdapter.SettingItem(
                getString(R.string.title_theme_switch),
                SettingsAdapter.SettingType.SWITCH,
                userPreferencesTags.theme,
                getDarkThemeEnabled()
            )

            val itemAutoplay = SettingsAdapter.SettingItem(
                getString(R.string.title_autoplay_next_video),
                SettingsAdapter.SettingType.SWITCH,
                userPreferencesTags.autoplay,
                userPreferencesManager.getAutoplayEnabled()
            )

            val itemSubmitFeedback = SettingsAdapter.SettingItem(
                getString(R.string.label_submit_feedback),
                SettingsAdapter.SettingType.CLICKABLE,
                getString(R.string.preference_feedback),
                null
            )

            val itemShowLegal = SettingsAdapter.SettingItem(
                getString(R.string.label_legal),
                SettingsAdapter.SettingType.CLICKABLE,
                getString(R.string.preference_legal),
                null
            )

            // This one divider object is placed twice in the list below.
            val itemDivider = SettingsAdapter.SettingItem(type = SettingsAdapter.SettingType.DIVIDER)

            val itemNotificationsTitle = SettingsAdapter.SettingItem(getString(R.string.title_notifications), SettingsAdapter.SettingType.TITLE)

            // The == true turns a missing stored flag into false, so the switch starts off.
            val itemShowsTopic = SettingsAdapter.SettingItem(
                getString(R.string.title_topic_recount),
                SettingsAdapter.SettingType.SWITCH,
                userPreferencesTags.showsTopicSubscribed,
                userPreferencesManager.getIsSubscribedToShowsTopic() == true,
                getString(R.string.text_description_topic_recount)
            )

            val itemWireTopic = SettingsAdapter.SettingItem(
                getString(R.string.title_topic_wire),
                SettingsAdapter.SettingType.SWITCH,
                userPreferencesTags.wireTopicSubscribed,
                userPreferencesManager.getIsSubscribedToWireTopic() == true,
                getString(R.string.text_description_topic_wire)
            )

            // This order is the display order; with notifications off, the topic rows are later
            // filtered out, leaving eight of the ten rows visible.
            settingsItems.postValue(
                arrayListOf(
                    itemNotificationsTitle,
                    itemNotification,
                    itemShowsTopic,
                    itemWireTopic,
                    itemDivider,
                    itemTheme,
                    itemAutoplay,
                    itemDivider,
                    itemSubmitFeedback,
                    itemShowLegal
                )
            )
        }
    }

    private fun setupRecyclerView() {
        // Taps are ignored while DoubleTapHelper.canClick is false; the lambda returns true only
        // for an accepted tap.
        settingsAdapter = SettingsAdapter { item ->
            if (DoubleTapHelper.canClick) {

                // Rows are matched by tag string; title and divider rows have no handled tag, so
                // tapping them does nothing beyond returning true.
                when (item.tag) {
                    userPreferencesTags.notifications -> handleNotificationPreferenceClick()
                    userPreferencesTags.showsTopicSubscribed -> handleShowsTopicClick()
                    userPreferencesTags.wireTopicSubscribed -> handleWireTopicClick()
                    userPreferencesTags.theme -> handleThemePreferenceClick()
                    userPreferencesTags.autoplay -> handleAutoplayPreferenceClick()
                    getString(R.string.preference_feedback) -> handleFeedbackPreferenceClick()
                    getString(R.string.preference_legal) -> handleLegalPreferenceClick()
                }

                true
            } else false
        }

        // Bound to the view's lifecycle, so updates stop once the view is destroyed.
        settingsItems.observe(viewLifecycleOwner) {
            settingsAdapter.updateData(it)

            viewBinding.settingList.fadeIn()

            // This writes only to the adapter, never back to settingsItems, so it cannot trigger
            // the observer again.
            updateNotificationPreference()
        }

        viewBinding.settingList.adapter = settingsAdapter
    }

    // Theme value 2 is the dark theme.
    private fun getDarkThemeEnabled(): Boolean = darkThemeEnabled || ThemeManager.getTheme(context) == ThemeState.DARK

    private fun handleNotificationPreferenceClick() {
        // Enabled opens the system management screen; disabled logs an analytics event and shows
        // the enable prompt. Nothing happens without an activity.
        val isNotificationEnabled = notificationManager.isNotificationEnabled()

        activity?.let { activity ->

            if (isNotificationEnabled) {

                notificationManager.openNotificationManagement(activity)

            } else {

                AnalyticsHelper.sendEvent(NotificationsEvents.OnEnableNotificationsSettingsTappedEvent())

                notificationManager.openNotificationEnableAlert(activity)
            }
        }
    }

    private fun updateNotificationPreference() {
        // Both onResume and the observer call this, and onResume may run before setupRecyclerView
        // has created the adapter.
        if (!::settingsAdapter.isInitialized) return

        val isNotificationEnabled = notificationManager.isNotificationEnabled()

        userPreferencesManager.setIsNotificationEnabled(isNotificationEnabled)

        setNotificationPreferenceState(isNotificationEnabled)

        setTopicsPreferenceAvailable(isNotificationEnabled)
    }

    private fun setNotificationPreferenceState(state: Boolean) {
        val tag = getString(R.string.preference_notifications)
        // The row title changes with the state: device settings when enabled, the enable prompt
        // when not.
        val title = getString(if (state) R.string.title_device_settings else R.string.title_enable_notifications_option)

        settingsAdapter.updateField(tag, state, title)
    }

    private fun setTopicsPreferenceAvailable(isNotificationEnabled: Boolean) {
        val topicsTags = arrayListOf(userPreferencesTags.showsTopicSubscribed, userPreferencesTags.wireTopicSubscribed)

        // Filters from the full list in settingsItems, which this method never changes, so topic
        // rows can come back when notifications are turned on again.
        settingsItems.value?.let { data ->

            // Set the list without topics if notifications are disabled or with topics if notifications are enabled.
            val filteredData = data.filter { isNotificationEnabled || !topicsTags.contains(it.tag) }
            val isTopicsVisible = settingsAdapter.items.any { topicsTags.contains(it.tag) }

            // Example: the first empty delivery gives isNotEmpty false, so topics are not forced
            // on; with ten rows shown and notifications off, isTopicsVisible is true and the
            // topics must be hidden.
            val topicsMustBeShown = isNotificationEnabled && settingsAdapter.items.isNotEmpty() && !isTopicsVisible
            val topicsMustBeHidden = !isNotificationEnabled && isTopicsVisible

            // Sync the topic subscriptions with the notification state when the topics visibility changes.
            if (topicsMustBeShown || topicsMustBeHidden) {
                // Passing the state forces a subscribe or unsubscribe to match notifications,
                // whatever the stored flags say.
                handleWireTopicClick(isNotificationEnabled)
                handleShowsTopicClick(isNotificationEnabled)

                // Sets the switches at once, before either topic request reports back.
                settingsAdapter.items.filter { topicsTags.contains(it.tag) }.forEach { it.value = isNotificationEnabled }
            }

            // A new ArrayList is passed so the adapter gets its own list, not the one in
            // settingsItems.
            settingsAdapter.updateData(ArrayList(filteredData))
        }
    }

    private fun handleAutoplayPreferenceClick() {
        uiScope.launch {
            // Example: stored true makes it store false and shows the switch off; the row keeps
            // that value.
            val currentEnabled = userPreferencesManager.getAutoplayEnabled()
            userPreferencesManager.setAutoplayEnabled(!currentEnabled)
            // The row keeps the new value, so a rebuilt list shows it too.
            settingsAdapter.updateField(userPreferencesTags.autoplay, !currentEnabled)
        }
    }

    private fun handleThemePreferenceClick() {
        uiScope.launch {
            // Switch between theme values 1 and 2 (dark).
            val theme = if (ThemeManager.getTheme(context) == ThemeState.DARK) ThemeState.LIGHT else ThemeState.DARK

            // Saves the new theme before the screen fades, so the activity can read it when it
            // rebuilds the theme.
            userPreferencesManager.setTheme(theme)

            // Written to saved state, so a fragment recreated by the theme change still reports
            // dark.
            darkThemeEnabled = theme == ThemeState.DARK

            // The activity applies the theme only after the fade-out finishes; a host that isn't
            // MainActivity gets the fade but no theme change.
            viewBinding.container.fadeOut {
                (activity as? MainActivity)?.updateTheme()
            }
        }
    }

    private fun handleFeedbackPreferenceClick() {
        (activity as? AppCompatActivity)?.let { MailHelper.sendEmail(it) }
    }

    private fun handleLegalPreferenceClick() {
        // The privacy policy opens in the host's web view only when the host is MainActivity.
        val url = getString(R.string.url_privacy_policy)

        (activity as? MainActivity)?.openWebView(url)
    }

    private fun handleShowsTopicClick(value: Boolean? = null) {
        // With no value this is a user tap: a stored true unsubscribes, while false or missing
        // subscribes.
        val isSubscribing = value ?: (userPreferencesManager.getIsSubscribedToShowsTopic() != true)

        // The stored flag changes only in onSuccess; a failed request sets the switch back, so both
        // show the previous state.
        toggleTopicSubscription(
            TopicSubscriptionManager.Topic.SHOWS,
            isSubscribing,
            {
                userPreferencesManager.setIsSubscribedToShowsTopic(isSubscribing)
                settingsAdapter.updateField(userPreferencesTags.showsTopicSubscribed, isSubscribing)
            },
            { settingsAdapter.updateField(userPreferencesTags.showsTopicSubscribed, !isSubscribing) }
        )
    }

    private fun handleWireTopicClick(value: Boolean? = null) {
        // Same rule as the shows topic: no value means invert the stored flag, counting missing as
        // unsubscribed.
        val isSubscribing = value ?: (userPreferencesManager.getIsSubscribedToWireTopic() != true)

        // The stored flag changes only in onSuccess; a failed request sets the switch back, so both
        // show the previous state.
        toggleTopicSubscription(
            TopicSubscriptionManager.Topic.WIRE,
            isSubscribing,
            {
                userPreferencesManager.setIsSubscribedToWireTopic(isSubscribing)
                settingsAdapter.updateField(userPreferencesTags.wireTopicSubscribed, isSubscribing)
            },
            { settingsAdapter.updateField(userPreferencesTags.wireTopicSubscribed, !isSubscribing) }
        )
    }

    /**
     * Chooses subscribe or unsubscribe by toSubscribe; both callbacks default to no-ops.
     */
    private fun toggleTopicSubscription(topic: TopicSubscriptionManager.Topic, toSubscribe: Boolean, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {
        if (toSubscribe) TopicSubscriptionManager.subscribeToTopic(topic, onSuccess, onFailure)
        else TopicSubscriptionManager.unsubscribeFromTopic(topic, onSuccess, onFailure)
    }

    companion object {
        /**
         * Holds the full class name as a string.
         */
        const val TAG = "com.pelvilor.ui.about.settings.SettingsFragment"
        /**
         * Bundle key under which onSaveInstanceState stores darkThemeEnabled and onViewCreated
         * reads it back.
         */
        const val DARK_THEME_PARAM = "dark_theme"
    }
}
