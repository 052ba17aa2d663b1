package com.pelvilor.ui.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.pelvilor.R
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post
import com.pelvilor.databinding.ActivitySplashScreenBinding
import com.pelvilor.extension.setNavigationBarColor
import com.pelvilor.extension.setStatusBarColor
import com.pelvilor.extension.setTranslucentNavigationBar
import com.pelvilor.extension.setTranslucentStatusBar
import com.pelvilor.ui.MainActivity
import com.pelvilor.utils.DeviceDimensions
import com.pelvilor.utils.ThemeManager
import com.pelvilor.utils.ThemeState
import com.pelvilor.utils.ThumbnailSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren

class SplashScreenActivity : AppCompatActivity() {

    companion object {

        /**
         * Upper bound in milliseconds on how long the splash waits for the homepage data before
         * moving on anyway.
         */
        private const val START_MAIN_ACTIVITY_DELAY: Long = 2000
    }

    private lateinit var viewModel: SplashScreenViewModel
    private lateinit var viewBinding: ActivitySplashScreenBinding

    /**
     * On timeout, the pending fetch is cancelled so a late result cannot trigger a second launch,
     * and MainActivity opens with whatever posts holds, possibly null.
     */
    private val delayedGoToMainActivity = Runnable {
        viewModel.viewModelScope.coroutineContext.cancelChildren()
        goToMainActivity()
    }
    private val handler = Handler()
    private var isMainActivityStarted = false

    private val preferencesJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + preferencesJob)

    override fun onCreate(savedInstanceState: Bundle?) {
        WebView(applicationContext) // Pre-load a WebView instance
        // The theme mode is applied before super.onCreate so the first inflated views already use
        // it.
        ThemeManager.loadThemeMode(this)
        super.onCreate(savedInstanceState)

        viewBinding = ActivitySplashScreenBinding.inflate(layoutInflater)
        val view = viewBinding.root
        setContentView(view)

        DeviceDimensions.init(windowManager.defaultDisplay)
        ThumbnailSize.init(baseContext.applicationContext)

        viewModel = ViewModelProviders.of(this).get(SplashScreenViewModel::class.java)
        viewModel.fetchInitialData()

        setupData()
        setupNetworkState()
        setupUIColors()

        // This fallback keeps the splash from waiting indefinitely when neither data nor a failure
        // arrives.
        handler.postDelayed(delayedGoToMainActivity, START_MAIN_ACTIVITY_DELAY)
    }

    override fun onDestroy() {
        // Only uiScope is cancelled here; viewModelScope is cancelled by the framework when the
        // view model is cleared. The timeout goes too, so a splash left early starts nothing.
        uiScope.coroutineContext.cancelChildren()
        handler.removeCallbacks(delayedGoToMainActivity)
        super.onDestroy()
    }

    private fun goToMainActivity() {
        // Data, failure and timeout can each call this, so the timer is dropped to keep it from
        // firing after an earlier call, and only the first call starts MainActivity.
        handler.removeCallbacks(delayedGoToMainActivity)
        if (isMainActivityStarted) return
        isMainActivityStarted = true
        val results = viewModel.posts.value
        val mainActivityIntent = Intent(applicationContext, MainActivity::class.java)
        // Extras and data from the launching intent are copied so deep links reach MainActivity.
        mainActivityIntent.putExtras(intent)
        mainActivityIntent.putExtra("home", results)
        mainActivityIntent.data = intent.data
        startActivity(mainActivityIntent)
    }

    private fun setupNetworkState() {
        viewModel.networkState.observe(this) { networkState ->
            if (networkState is NetworkState.FAILED) {
                goToMainActivity()
            }
        }
    }

    private fun setupData() {
        viewModel.posts.observe(this, {
            goToMainActivity()
        })
    }

    private fun setupUIColors() {

        // Theme value 2 stands for the dark theme
        val isDarkTheme = ThemeManager.getTheme(baseContext) == ThemeState.DARK

        val statusBarColorResId: Int = if (isDarkTheme) {
            R.color.splashScreenBackgroundDark
        } else {
            R.color.splashScreenBackgroundLight
        }
        val statusBarColor = ResourcesCompat.getColor(baseContext.resources, statusBarColorResId, null)


        // Below these API levels the bars become translucent instead of taking the splash
        // background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(statusBarColor, !isDarkTheme)
        } else {
            setTranslucentStatusBar()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setNavigationBarColor(statusBarColor, !isDarkTheme)
        } else {
            setTranslucentNavigationBar()
        }
    }
}
