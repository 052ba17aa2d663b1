/*
 * Runs the about screen: a form for signing up an e-mail, a child container for settings pages,
 * and links that open web pages through the host activity. Submitting checks connectivity and
 * validates the text. A valid e-mail goes to AboutViewModel, and its networkState then drives a
 * progress button, a thanks message or an error. A fade swaps the top icon between settings and
 * back as the child back stack fills or empties. The form and thanks views change by fade
 * sequences that also set visibility and enabled state at their start or end.
 */
package com.pelvilor.ui.about

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelvilor.R
import com.pelvilor.analytics.APIErrorEvent
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.GeneralActionEvent
import com.pelvilor.data.API
import com.pelvilor.data.ConnectivityManager
import com.pelvilor.data.ConnectivityState
import com.pelvilor.data.NetworkState
import com.pelvilor.databinding.FragmentAboutBinding
import com.pelvilor.extension.isAPISwitchKey
import com.pelvilor.extension.isEmail
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.NavAnimation
import com.pelvilor.ui.about.settings.SettingsFragment
import com.pelvilor.utils.DoubleTapHelper
import retrofit2.HttpException

class AboutFragment : Fragment() {


    /**
     * Other code can use TAG to find this fragment. navigateFragment uses DEFAULT_NAV_ANIMATION:
     * enter/exit when a page is added, popEnter/popExit when it is popped.
     */
    companion object {
        const val TAG = "com.pelvilor.ui.about.AboutFragment"
        val DEFAULT_NAV_ANIMATION: NavAnimation =
            NavAnimation(
                enter = R.anim.nav_slide_left_in,
                exit = R.anim.nav_slide_left_out,
                popEnter = R.anim.nav_slide_right_in,
                popExit = R.anim.nav_slide_right_out
            )
    }

    /**
     * Set in onCreateView, so onViewCreated and every method after it may use it.
     */
    private lateinit var aboutViewModel: AboutViewModel
    /**
     * A new binding is inflated for each view, and every view access goes through this property.
     */
    private lateinit var viewBinding: FragmentAboutBinding
    /**
     * Kept so the listener added for an earlier view can be removed before a new one is added.
     */
    private var backStackChangedListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Length in milliseconds of every fade in the form and thanks sequences. The icon swap sets
     * its own lengths.
     */
    private val FAST_ANIMATION: Long = 300

    /**
     * Null when the fragment is detached or the host is some other activity, so calls through it
     * then do nothing.
     */
    private val mainActivity
        get() = activity as? MainActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same view model, and its networkState, lasts through
        // view recreation.
        aboutViewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)

        // attachToParent is false because the fragment system adds the returned root to the
        // container itself.
        viewBinding = FragmentAboutBinding.inflate(inflater, container, false)

        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each click disables its view for a second to block double taps
        viewBinding.buttonSubmit.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            handleButtonSubmitClick()
        }
        viewBinding.iconSettings.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            closeKeyboard()
            navigateFragment(SettingsFragment(), "com.pelvilor.ui.about.settings.SettingsFragment")
        }
        viewBinding.iconBack.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            backNavigation()
        }
        viewBinding.newEmailButton.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            showSubmitEmailForm()
        }

        // Returning true consumes every editor action, so the keyboard's action key submits like
        // the button.
        viewBinding.editTextEmail.setOnEditorActionListener { view, _, _ ->
            handleButtonSubmitClick()
            return@setOnEditorActionListener true
        }
        viewBinding.linkTermsOfUse.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            openWebView(resources.getString(R.string.url_terms_os_use))
        }
        viewBinding.linkPrivacyPolicy.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)

            openWebView(resources.getString(R.string.url_privacy_policy))
        }

        // Must run after onCreateView has set aboutViewModel and while viewLifecycleOwner is
        // available.
        setupSubmitStateListener()
        // Sets the icon without animation to match the current stack. For example, a recreated
        // view with one settings page still stacked shows back at once.
        setupActionButton()

        // The settings/back icon follows the child back stack: any entry shows the back icon, and
        // an empty stack shows settings again. The listener of an earlier view goes first.
        backStackChangedListener?.let { childFragmentManager.removeOnBackStackChangedListener(it) }
        backStackChangedListener = FragmentManager.OnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount > 0) {
                showBackButton()

            } else {
                showSettingsButton()
            }
        }.also { childFragmentManager.addOnBackStackChangedListener(it) }
    }

    private fun setupActionButton() {
        if (childFragmentManager.backStackEntryCount > 0) {
            viewBinding.iconBack.visibility = View.VISIBLE
            viewBinding.iconSettings.visibility = View.GONE

        } else {
            viewBinding.iconBack.visibility = View.GONE
            viewBinding.iconSettings.visibility = View.VISIBLE

        }
    }

    /**
     * Does nothing if a fragment with this tag is already in the child manager, so a repeated call
     * cannot stack the same page twice. Each added page gets its own back-stack entry, named by
     * the tag, so a pop removes it and the icon listener fires.
     */
    fun navigateFragment(fragment: Fragment, tag: String) {
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            childFragmentManager
                .beginTransaction()
                .setCustomAnimations(DEFAULT_NAV_ANIMATION.enter,
                    DEFAULT_NAV_ANIMATION.exit,
                    DEFAULT_NAV_ANIMATION.popEnter,
                    DEFAULT_NAV_ANIMATION.popExit)
                .add(viewBinding.container.id, fragment, tag)
                .addToBackStack(tag)
                .commit()
        }

    }

    /**
     * Pops one child entry, and only while DoubleTapHelper.canClick is true. An empty stack leaves
     * nothing to pop.
     */
    fun backNavigation() {
        if (DoubleTapHelper.canClick) {
            childFragmentManager.popBackStack()
        }
    }

    /**
     * Both fades run at once, and the icon being hidden turns GONE only when its 300 ms fade ends.
     */
    private fun showSettingsButton() {
        val hideAnimator = hideViewAnimator(viewBinding.iconBack)
        val showAnimator = showViewAnimator(viewBinding.iconSettings)

        startIconChangeAnimation(hideAnimator, showAnimator)
    }

    private fun showBackButton() {
        val hideAnimator = hideViewAnimator(viewBinding.iconSettings)
        val showAnimator = showViewAnimator(viewBinding.iconBack)

        startIconChangeAnimation(hideAnimator, showAnimator)
    }

    /**
     * With a single value, the alpha runs from its current value to 1 over 200 ms. VISIBLE is set
     * when the fade starts, so the fade shows.
     */
    private fun showViewAnimator(view: View): ObjectAnimator {
        val anim = ObjectAnimator.ofFloat(view, "alpha", 1f)
        anim.duration = 200

        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }
        })

        return anim
    }

    /**
     * Turns the view GONE only at the end, so the fade stays visible and the view then stops
     * taking space. At 300 ms it outlasts the paired 200 ms show fade, so both icons are briefly
     * on screen.
     */
    private fun hideViewAnimator(view: View): ObjectAnimator {
        val anim = ObjectAnimator.ofFloat(view, "alpha", 0f)
        anim.duration = 300

        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
            }
        })

        return anim
    }

    /**
     * Plays every given animator at once under one accelerate-decelerate interpolator.
     */
    private fun startIconChangeAnimation(vararg animators: Animator) {
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.playTogether(*animators)
        animatorSet.start()
    }


    internal fun handleButtonSubmitClick() {
        // Only a known UNAVAILABLE state stops the submit here. A null value, with no state
        // reported yet, goes on to validation.
        val connectivityState = ConnectivityManager.liveConnectivityState.value

        if (connectivityState == ConnectivityState.UNAVAILABLE) {
            showConnectionErrorMessage()
            return
        }

        val email: String = viewBinding.editTextEmail.editableText.toString()

        // Hides the keyboard using whichever view holds focus. With no focused view this step is
        // skipped.
        activity?.currentFocus?.let { currentFocusedView ->
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(currentFocusedView.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
        }
        viewBinding.editTextEmail.clearFocus()
        viewBinding.textInputLayout.clearFocus()

        // The e-mail check comes first, so text that passes both checks is registered as an e-mail
        // and never switches the API environment.
        when {
            email.isEmail() -> {
                // An empty error text removes any earlier validation message from the layout.
                viewBinding.textInputLayout.error = ""
                aboutViewModel.registerEmail(email)
            }

            // Typing a switch key instead of an e-mail changes the API environment
            email.isAPISwitchKey() -> {
                // Needs an attached activity; when detached, the text is kept and nothing
                // switches.
                activity?.let {
                    API.switchAPIEnvironment(email, it)
                    viewBinding.editTextEmail.editableText.clear()
                }
            }
            else -> viewBinding.textInputLayout.error = resources.getString(R.string.hint_insert_valid_email)
        }
    }

    private fun setupSubmitStateListener() {
        // Observing with the view lifecycle removes the observer when the view is destroyed, so a
        // recreated view adds only its own.
        aboutViewModel.networkState.observe(viewLifecycleOwner, Observer { state ->
            when {
                state == NetworkState.LOADING -> showProgressButton()
                // The progress button is not reset here; the thanks animator makes it INVISIBLE
                // when it starts.
                state == NetworkState.LOADED -> {
                    AnalyticsHelper.sendEvent(GeneralActionEvent.OnNewsletterSignUp())
                    showThanksMessage()
                }
                state is NetworkState.FAILED -> {
                    hideProgressButton()
                    val exception = state.exception
                    // Status, message and URL come only from an HttpException. Any other exception
                    // is reported with endpoint "", status 400 and message "". An HTTP 503, for
                    // example, reports 503 along with its request URL.
                    val status: Int? = (exception as? HttpException)?.code()
                    val error: String? = (exception as? HttpException)?.message
                    val requestUrl: String? = (exception as? HttpException)?.response()?.raw()?.request()?.url()?.toString()

                    AnalyticsHelper.sendEvent(
                        APIErrorEvent.OnAPIErrorEvent(
                            endpoint = requestUrl ?: "",
                            statusCode = status ?: 400,
                            errorMessage = error ?: ""
                        )
                    )
                    showConnectionErrorMessage()
                }
                else -> {}
            }
        })
    }

    /**
     * Changes visibility only, not alpha, so the progress button shows only if a show-form fade
     * has brought its alpha back to 1.
     */
    private fun showProgressButton() {
        viewBinding.buttonSubmit.visibility = View.GONE
        viewBinding.buttonProgress.visibility = View.VISIBLE
    }

    private fun hideProgressButton() {
        viewBinding.buttonSubmit.visibility = View.VISIBLE
        viewBinding.buttonProgress.visibility = View.GONE
    }

    /**
     * The thanks views fade out first; the form fades in only after that set ends.
     */
    fun showSubmitEmailForm() {
        val hideThanksMessage = getHideThanksMessageAnimator()
        val showFormAnimator = getShowFormAnimator()

        playAnimators(hideThanksMessage, showFormAnimator)
    }

    private fun showThanksMessage() {
        val hideFormAnimator = getHideFormAnimator()
        val showThanksMessageAnimator = getShowThanksMessageAnimator()

        playAnimators(hideFormAnimator, showThanksMessageAnimator)
    }


    /**
     * Alpha only: each caller's AnimatorSet listener sets visibility and enabled state.
     */
    private fun showAnimator(view: View): ObjectAnimator {
        val anim = ObjectAnimator.ofFloat(view, "alpha", 1f)
        anim.duration = FAST_ANIMATION

        return anim
    }

    private fun hideAnimator(view: View): ObjectAnimator {
        val anim = ObjectAnimator.ofFloat(view, "alpha", 0f)
        anim.duration = FAST_ANIMATION

        return anim
    }

    /**
     * Unlike startIconChangeAnimation, this runs the given animators one after another.
     */
    private fun playAnimators(vararg animators: Animator) {
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(*animators)
        animatorSet.start()
    }

    /**
     * Also fades buttonProgress back to alpha 1, undoing getHideFormAnimator, but marks it
     * INVISIBLE so it stays hidden until showProgressButton. The input is enabled again because
     * the thanks animator disabled it.
     */
    private fun getShowFormAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()

        val showSubmitAnim = showAnimator(viewBinding.buttonSubmit)
        val showProgressAnim = showAnimator(viewBinding.buttonProgress)
        val showTermsTextAnim = showAnimator(viewBinding.termsText)
        val showFormAnim = showAnimator(viewBinding.textInputLayout)

        animatorSet.playTogether(showSubmitAnim, showProgressAnim, showTermsTextAnim, showFormAnim)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                viewBinding.termsText.visibility = View.VISIBLE

                viewBinding.buttonSubmit.visibility = View.VISIBLE
                viewBinding.buttonProgress.visibility = View.INVISIBLE

                viewBinding.textInputLayout.isEnabled = true
                viewBinding.editTextEmail.isEnabled = true
            }
        })

        return animatorSet
    }

    /**
     * Fades the form to alpha 0. Submit button and input stay VISIBLE at zero alpha, and only
     * termsText becomes GONE at the end. The input stays enabled here; the thanks animator that
     * follows disables it.
     */
    private fun getHideFormAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()

        val hideSubmitAnim = hideAnimator(viewBinding.buttonSubmit)
        val hideTermsTextAnim = hideAnimator(viewBinding.termsText)
        val hideFormAnim = hideAnimator(viewBinding.textInputLayout)

        val hideProgressAnim = hideAnimator(viewBinding.buttonProgress)


        animatorSet.playTogether(hideSubmitAnim, hideTermsTextAnim, hideFormAnim, hideProgressAnim)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                viewBinding.editTextEmail.clearFocus()

                viewBinding.textInputLayout.isEnabled = true
                viewBinding.editTextEmail.isEnabled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                viewBinding.termsText.visibility = View.GONE
            }
        })

        return animatorSet
    }

    /**
     * At start it clears the typed e-mail, disables the input and makes the thanks views VISIBLE
     * so their fade to alpha 1 shows. They go back to GONE only through
     * getHideThanksMessageAnimator.
     */
    private fun getShowThanksMessageAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()

        val thanksTextAnim = showAnimator(viewBinding.thanksText)
        val newEmailButtonAnim = showAnimator(viewBinding.newEmailButton)


        animatorSet.playTogether(thanksTextAnim, newEmailButtonAnim)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                viewBinding.buttonProgress.visibility = View.INVISIBLE
                viewBinding.editTextEmail.setText("")
                viewBinding.editTextEmail.clearFocus()

                viewBinding.textInputLayout.isEnabled = false
                viewBinding.editTextEmail.isEnabled = false

                viewBinding.thanksText.visibility = View.VISIBLE
                viewBinding.newEmailButton.visibility = View.VISIBLE
            }
        })

        return animatorSet
    }

    /**
     * Turns the views GONE after the fade, so the thanks area stops taking space before the form
     * fades back in.
     */
    private fun getHideThanksMessageAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()

        val thanksTextAnim = hideAnimator(viewBinding.thanksText)
        val newEmailButtonAnim = hideAnimator(viewBinding.newEmailButton)


        animatorSet.playTogether(thanksTextAnim, newEmailButtonAnim)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                viewBinding.thanksText.visibility = View.GONE
                viewBinding.newEmailButton.visibility = View.GONE
            }
        })

        return animatorSet
    }


    /**
     * Also used for a known-offline submit, which makes no request and so sends no error event.
     */
    private fun showConnectionErrorMessage() {
        mainActivity?.showErrorMessage(resources.getString(R.string.text_trouble_connecting))
    }

    fun openWebView(url: String) {
        mainActivity?.openWebView(url)
    }

    /**
     * Uses the e-mail field's window token, not the focused view, and does nothing while the
     * fragment is detached.
     */
    fun closeKeyboard() {
        activity?.let { activity ->
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(viewBinding.editTextEmail.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)

            viewBinding.editTextEmail.clearFocus()
        }
    }
}
