/*
 * Stores and reads per-user app settings and counters in one private SharedPreferences file whose
 * name and keys come from userPreferencesTags. Instances are built through the companion invoke,
 * which creates the manager and starts the given block in a GlobalScope coroutine without waiting
 * for it. Most accessors are suspend functions that switch to Dispatchers.IO. The theme getter and
 * the first-wire-view, topic, notification and firstVideoFromShows accessors run on the caller's
 * thread instead. Every write uses apply(), so it changes the in-memory values at once and reaches
 * disk later.
 */
package com.pelvilor.data.sharedPreferences

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import com.pelvilor.extension.getBooleanOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so callers create instances only through the companion invoke,
 * written as UserPreferencesManager(context) { ... }.
 */
class UserPreferencesManager private constructor(context: Context) {

    companion object {

        // Creates the manager and runs the given block on it in a background coroutine.
        operator fun invoke(
            context: Context,
            block: suspend UserPreferencesManager.() -> Unit = {}
        ): UserPreferencesManager =
            UserPreferencesManager(context).apply {
                // The launch is not joined, so invoke returns before block finishes. The block
                // runs on a background thread, possibly after the caller has started using the
                // manager, and even the default empty block still launches a coroutine.
                GlobalScope.launch { block() }
            }
    }

    /**
     * Only the application context is kept, so an Activity passed to invoke is not held by this
     * object.
     */
    private val appContext = context.applicationContext
    val userPreferencesTags = SharedPreferencesConstants.UserPreferencesTags(appContext)

    /**
     * Opened once at construction and shared by every accessor; MODE_PRIVATE limits the file to
     * this app.
     */
    val sharedPreferences: SharedPreferences =
        appContext.getSharedPreferences(userPreferencesTags.name, Context.MODE_PRIVATE)


    /**
     * This read is not suspending and runs on the caller's thread; MODE_NIGHT_UNSPECIFIED (-100) is
     * returned when no theme has been stored.
     */
    fun getTheme(): Int = sharedPreferences.getInt(userPreferencesTags.theme, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)

    /**
     * apply() updates the in-memory values immediately and writes to disk asynchronously, so a
     * getTheme call made right afterwards already sees the new mode.
     */
    suspend fun setTheme(mode: Int) = withContext(Dispatchers.IO) {
        sharedPreferences.edit().putInt(userPreferencesTags.theme, mode).apply()
    }

    suspend fun getAutoplayEnabled() = withContext(Dispatchers.IO) {
        // Autoplay counts as on until a value has been stored.
        sharedPreferences.getBoolean(userPreferencesTags.autoplay, true)
    }

    suspend fun setAutoplayEnabled(autoplayEnabled: Boolean) = withContext(Dispatchers.IO) {
        sharedPreferences.edit().putBoolean(userPreferencesTags.autoplay, autoplayEnabled).apply()
    }



    suspend fun getAppRunCount() = withContext(Dispatchers.IO) {
        sharedPreferences.getInt(userPreferencesTags.appRunCount, 0)
    }

    /**
     * Reads the stored count through getAppRunCount, which stays on IO, and stores that count plus
     * one. With nothing stored, 0 becomes 1; a stored 4 becomes 5.
     */
    suspend fun incrementAppRunCount() = withContext(Dispatchers.IO) {
        sharedPreferences.edit().putInt(userPreferencesTags.appRunCount, getAppRunCount() + 1)
            .apply()
    }


    suspend fun getLastRequestRateDate() = withContext(Dispatchers.IO) {
        // 0 is returned when no date has been stored.
        sharedPreferences.getLong(userPreferencesTags.lastRequestRateDate, 0)
    }

    suspend fun setLastRequestRateDate(time: Long) = withContext(Dispatchers.IO) {
        sharedPreferences.edit().putLong(userPreferencesTags.lastRequestRateDate, time).apply()
    }

    suspend fun getAppRated() = withContext(Dispatchers.IO) {
        sharedPreferences.getBoolean(userPreferencesTags.appRated, false)
    }

    suspend fun setAppRated(value: Boolean) = withContext(Dispatchers.IO) {
        sharedPreferences.edit().putBoolean(userPreferencesTags.appRated, value).apply()
    }


    suspend fun getRateCompleted() = withContext(Dispatchers.IO) {
        sharedPreferences.getBoolean(userPreferencesTags.rateCompleted, false)
    }

    /**
     * Unlike its neighbours, this setter has a block body, so it declares Unit instead of
     * returning the withContext result; both are Unit.
     */
    suspend fun setRateCompleted(value: Boolean) {
        withContext(Dispatchers.IO) {
            sharedPreferences.edit().putBoolean(userPreferencesTags.rateCompleted, value).apply()
        }
    }

    suspend fun getRateRequestDismissCount() = withContext(Dispatchers.IO) {
        sharedPreferences.getInt(userPreferencesTags.rateRequestDismissCount, 0)
    }

    /**
     * Follows the same read-then-write steps as incrementAppRunCount, so a stored 2 becomes 3.
     */
    suspend fun incrementRateRequestDismissCount() = withContext(Dispatchers.IO) {

        sharedPreferences.edit()
                .putInt(
                        userPreferencesTags.rateRequestDismissCount,
                        getRateRequestDismissCount() + 1
                )
                .apply()
    }

    suspend fun setAnyVideoWatched(value: Boolean) = withContext(Dispatchers.IO) {
        sharedPreferences.edit().putBoolean(userPreferencesTags.anyVideoWatched, value).apply()
    }

    suspend fun getAnyVideoWatched() = withContext(Dispatchers.IO) {
        sharedPreferences.getBoolean(userPreferencesTags.anyVideoWatched, false)
    }

    suspend fun getRateRequestViewCount() = withContext(Dispatchers.IO) {
        sharedPreferences.getInt(userPreferencesTags.rateRequestViewCount, 0)
    }

    suspend fun incrementRateRequestViewCount() = withContext(Dispatchers.IO) {
        sharedPreferences.edit()
                .putInt(
                        userPreferencesTags.rateRequestViewCount, getRateRequestViewCount() + 1
                )
                .apply()
    }

    suspend fun getShowSwipeBanner() = withContext(Dispatchers.IO) {
        // The banner is shown by default until false is stored.
        sharedPreferences.getBoolean(userPreferencesTags.showSwipeBanner, true)
    }

    suspend fun setShowSwipeBanner(value: Boolean) = withContext(Dispatchers.IO) {
        sharedPreferences.edit().putBoolean(userPreferencesTags.showSwipeBanner, value).apply()

    }

    /**
     * The return type is nullable because getString is; the default given here is returned when no
     * id is stored.
     */
    suspend fun getLastTDRId(): String? = withContext(Dispatchers.IO) {
        sharedPreferences.getString(userPreferencesTags.lastTDR, "")

    }

    suspend fun setLastTDRId(postId: String) = withContext(Dispatchers.IO) {
        sharedPreferences.edit().putString(userPreferencesTags.lastTDR, postId).apply()
    }

    /**
     * Runs on the caller's thread and reports true until setIsFirstWireView(false) has been
     * applied.
     */
    fun getIsFirstWireView() =
            sharedPreferences.getBoolean(userPreferencesTags.firstWireView, true)

    fun setIsFirstWireView(value: Boolean) = sharedPreferences.edit()
            .putBoolean(userPreferencesTags.firstWireView, value)
            .apply()

    fun getIsSubscribedToWireTopic() =
            sharedPreferences.getBooleanOrNull(userPreferencesTags.wireTopicSubscribed, true)

    fun setIsSubscribedToWireTopic(value: Boolean) = sharedPreferences.edit()
            .putBoolean(userPreferencesTags.wireTopicSubscribed, value)
            .apply()

    fun getIsSubscribedToShowsTopic() =
            sharedPreferences.getBooleanOrNull(userPreferencesTags.showsTopicSubscribed, true)

    fun setIsSubscribedToShowsTopic(value: Boolean) = sharedPreferences.edit()
            .putBoolean(userPreferencesTags.showsTopicSubscribed, value)
            .apply()

    /**
     * Passing null to putString removes the key, after which the getter returns its default again.
     */
    var firstVideoFromShows: String?
        get() = sharedPreferences.getString(userPreferencesTags.firstVideoFromShows, "")
        set(value) = sharedPreferences.edit()
            .putString(userPreferencesTags.firstVideoFromShows, value)
            .apply()

    fun setIsNotificationEnabled(value: Boolean) = sharedPreferences.edit()
            .putBoolean(userPreferencesTags.notificationEnabled, value)
            .apply()

    /**
     * Notifications count as disabled until a value is stored.
     */
    fun getIsNotificationEnabled() =
            sharedPreferences.getBoolean(userPreferencesTags.notificationEnabled, false)

    /**
     * Property forms of the accessors above; null means the topic choice was never stored.
     */
    var isSubscribedToWireTopic: Boolean?
        get() = getIsSubscribedToWireTopic()
        set(value) { value?.let(::setIsSubscribedToWireTopic) }

    /**
     * Assigning null writes nothing and leaves any stored choice in place; only a non-null value
     * reaches setIsSubscribedToShowsTopic.
     */
    var isSubscribedToShowsTopic: Boolean?
        get() = getIsSubscribedToShowsTopic()
        set(value) { value?.let(::setIsSubscribedToShowsTopic) }

    /**
     * Non-null wrapper whose get and set go straight to the notification methods on the caller's
     * thread.
     */
    var isNotificationEnabled: Boolean
        get() = getIsNotificationEnabled()
        set(value) = setIsNotificationEnabled(value)
}
