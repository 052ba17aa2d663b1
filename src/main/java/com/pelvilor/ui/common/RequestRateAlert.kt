/*
 * Runs an in-app rating prompt: one inflated layout inside an AlertDialog whose content changes
 * with each tap. show() sets the coroutine scope, opens the dialog in its default or reminder
 * state based on two stored flags, and records the view. A sad or happy face tap fades the content
 * into a feedback or rate state and stores flags. The primary and dismiss buttons then branch on
 * their current label text to send mail, open the store or record a dismissal. Preference writes
 * and most analytics run in the scope set by the latest show() call.
 */
package com.pelvilor.ui.common

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.WindowManager
import com.pelvilor.R
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.ReviewPromptEvent
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.databinding.DialogRequestRateBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.utils.MailHelper
import androidx.appcompat.app.AppCompatActivity
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RequestRateAlert(activity: AppCompatActivity) {

    private val appContext = activity.applicationContext
    private val resources = appContext.resources

    private val viewBinding: DialogRequestRateBinding = DialogRequestRateBinding
        .inflate(activity.layoutInflater, null, false)

    /**
     * setupClicks, run from init, reads this to attach the cancel listener, so the dialog is built
     * during construction despite being lazy.
     */
    private val alertDialog by lazy {
        AlertDialog.Builder(activity).apply {
            setView(viewBinding.root)
        }.create()
    }

    private val sendFeedback = {
        MailHelper.sendEmail(activity)
    }
    /**
     * Throws ActivityNotFoundException when no activity handles the URI; rateApp relies on that to
     * fall back to the web address.
     */
    private val openLink = { url: String ->
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private val userPreferencesManager by lazy { UserPreferencesManager(appContext) }

    /**
     * Click handlers launch in whatever scope is stored here, so taps before any show() call run
     * in GlobalScope.
     */
    private var scope: CoroutineScope = GlobalScope

    init {
        setupClicks()
    }

    private fun setupClicks() {
        viewBinding.badRate.setOnClickListener {
            // prevents taps when animation is running
            it.isEnabled = false
            // The same 1000 ms guard is repeated for each of the four buttons; the view re-enables
            // itself afterwards.
            it.postDelayed({ it.isEnabled = true }, 1000L)

            badRate()
        }
        viewBinding.goodRate.setOnClickListener {
            // prevents taps when animation is running
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            goodRate()
        }
        viewBinding.primaryActionButton.setOnClickListener {
            // prevents taps when animation is running
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            primaryButtonClick()
        }
        viewBinding.dismissActionButton.setOnClickListener {
            // prevents taps when animation is running
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            dismissButtonClick()
        }

        // Handle closing of dialog without pressing the MaybeLater button
        alertDialog.setOnCancelListener {
            // Back press or outside tap passes true, so the prompt logs a maybe-later dismissal
            // even when the dismiss label reads "no thanks".
            dismissButtonClick(true)
        }
    }

    // region User Actions

    @Suppress("unused")
    internal fun badRate() {
        showSorryAlert()

        scope.launch {
            // Setting both flags means a later show() skips the reminder state, since that needs
            // rated and not completed.
            userPreferencesManager.setAppRated(true)
            userPreferencesManager.setRateCompleted(true)
        }

        AnalyticsHelper.sendEvent(ReviewPromptEvent.SadReviewEvent())
    }

    @Suppress("unused")
    internal fun goodRate() {
        showGladAlert()
        scope.launch {
            // Only the rated flag is set; if the user then dismisses, completed is stored as false
            // and the next show() opens in the reminder state.
            userPreferencesManager.setAppRated(true)
        }

        AnalyticsHelper.sendEvent(ReviewPromptEvent.HappyReviewEvent())
    }

    // endregion

    // region AlertDialog visualizations

    private fun showSorryAlert() {
        // The title and buttons are rewritten inside the fadeOut callback, and fadeIn is started
        // from that same callback.
        viewBinding.contentContainer.fadeOut {
            viewBinding.alertTitle.text = appContext.resources
                .getString(R.string.title_sorry)

            // Only this sad path relabels the dismiss button; dismissButtonClick later tells the
            // paths apart by comparing this text.
            viewBinding.dismissActionButton.text = appContext.resources
                .getString(R.string.label_no_thanks)

            viewBinding.primaryActionButton.apply {
                text = appContext.resources
                    .getString(R.string.label_send_feedback)

                visibility = View.VISIBLE
                isClickable = true
            }

            // INVISIBLE rather than GONE keeps the faces' space in the layout, and clearing
            // isClickable stops further rating taps.
            disableLocalRate()

            viewBinding.contentContainer.fadeIn()
        }
    }

    private fun showGladAlert() {
        viewBinding.contentContainer.fadeOut {
            viewBinding.alertTitle.text = appContext.resources
                .getString(R.string.title_glad)

            viewBinding.primaryActionButton.apply {
                text = appContext.resources
                    .getString(R.string.label_rate_app)

                visibility = View.VISIBLE
                isClickable = true
            }

            disableLocalRate()

            viewBinding.contentContainer.fadeIn()
        }
    }

    internal fun disableLocalRate() {
        viewBinding.badRate.apply {
            isClickable = false
            visibility = View.INVISIBLE
        }
        viewBinding.goodRate.apply {
            isClickable = false
            visibility = View.INVISIBLE
        }
    }

    /**
     * There is no fade here, because show() calls this before the dialog is visible.
     */
    private fun setRememberAlert() {
        viewBinding.alertTitle.text = appContext.resources
            .getString(R.string.title_remember)

        viewBinding.primaryActionButton.apply {
            text = appContext.resources
                .getString(R.string.label_rate_app)

            visibility = View.VISIBLE
            isClickable = true
        }

        disableLocalRate()
    }

    // endregion

    // region Close dialog buttons

    @Suppress("unused")
    internal fun primaryButtonClick() {
        // Nothing is shown
        if (viewBinding.primaryActionButton.visibility != View.VISIBLE) return

        val text = viewBinding.primaryActionButton.text
        // Only showSorryAlert sets this label, so the glad and reminder states both fall through
        // to rateApp.
        if (text == appContext.resources.getString(R.string.label_send_feedback)) {
            sendFeedback()
            AnalyticsHelper.sendEvent(ReviewPromptEvent.SendFeedbackEvent())
        } else {
            rateApp()
            // show() increments the view count after showing, so this count usually includes the
            // current view.
            scope.launch {
                AnalyticsHelper.sendEvent(
                    ReviewPromptEvent.RateAppEvent(
                        userPreferencesManager.getRateRequestViewCount()
                    )
                )
            }
        }

        alertDialog.dismiss()
    }

    private fun dismissButtonClick(dialogCanceled: Boolean = false) {
        scope.launch {
            val text = viewBinding.dismissActionButton.text
            val isNoThanks = text == appContext.resources.getString(R.string.label_no_thanks)
            // Completed becomes true only in the sad state. A dismissal from the glad or reminder
            // state stores false, which keeps the reminder for the next show().
            userPreferencesManager.setRateCompleted(isNoThanks)

            // 'no, thanks' was clicked; a canceled dialog counts as 'maybe later'
            if (isNoThanks && !dialogCanceled) {
                AnalyticsHelper.sendEvent(ReviewPromptEvent.NoThanksEvent())
            } else {
                // The event reports the count plus one before storing the increment; a stored 2 is
                // logged as 3, then the stored value becomes 3.
                AnalyticsHelper.sendEvent(
                    ReviewPromptEvent.MaybeLaterEvent(
                        userPreferencesManager.getRateRequestDismissCount() + 1
                    )
                )

                userPreferencesManager.incrementRateRequestDismissCount()
            }
        }

        alertDialog.dismiss()
    }
    // endregion

    private fun rateApp() {
        val appPackageName = appContext.packageName
        try {
            // The market URI is tried first, and the web store page opens only if that URI has no
            // handler.
            openLink("market://details?id=$appPackageName")
        } catch (anfe: ActivityNotFoundException) {
            openLink("https://play.google.com/store/apps/details?id=$appPackageName")
        }

        scope.launch {
            // Runs after either link attempt, so the flag is set whether the market or the web
            // page opened.
            userPreferencesManager.setRateCompleted(true)
        }
    }

    private fun setDialogSize() {
        val params = WindowManager.LayoutParams()
        // Existing window attributes are kept and only the width is overridden; the dimension in
        // pixels is truncated by toInt.
        params.copyFrom(alertDialog.window?.attributes)
        params.width = resources.getDimension(R.dimen.rate_prompt_width).toInt()
        alertDialog.window?.attributes = params
    }

    /**
     * Picks the scope for every later launch as well, including the click handlers; with no
     * argument it falls back to GlobalScope. The dialog itself is always shown on the main thread.
     */
    fun show(coroutineScope: CoroutineScope? = null) {
        scope = coroutineScope ?: GlobalScope
        scope.launch(Dispatchers.Main) {
            // For example, rated=true and completed=false, after a happy tap followed by "maybe
            // later", shows the reminder layout.
            val isAppRatedOrSad = userPreferencesManager.getAppRated()
            val isRateCompleted = userPreferencesManager.getRateCompleted()

            // Every other flag combination leaves the default face-picking layout.
            if (isAppRatedOrSad && !isRateCompleted) {
                setRememberAlert()
            }

            alertDialog.show()

            // The logged count is the stored value plus one because the increment happens
            // afterwards; a stored 4 logs 5, then becomes 5.
            AnalyticsHelper.sendEvent(
                ReviewPromptEvent.PromptViewCountEvent(
                    userPreferencesManager.getRateRequestViewCount() + 1,
                )
            )

            val currentTime = Date().time
            userPreferencesManager.setLastRequestRateDate(currentTime)
            userPreferencesManager.incrementRateRequestViewCount()

            // The size is applied at the end of the coroutine, after show() has run.
            setDialogSize()
        }
    }

}
