/*
 * Shows a single web page in a fragment whose URL arrives through the arguments Bundle set by
 * newInstance. onCreateView inflates the binding, and onViewCreated reads the URL, hides the
 * WebView and loads the page. When the WebChromeClient reports progress 100, the WebView is shown
 * and the spinner is gone. The close button pops the activity's back stack. Without a URL argument
 * nothing is loaded and the progress callback is never installed.
 */
package com.pelvilor.ui.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.pelvilor.databinding.FragmentWebViewBinding
import com.pelvilor.ui.MainActivity

class WebViewFragment : Fragment() {

    /**
     * Assigned in onCreateView, which the framework calls before onViewCreated, so every later
     * access finds it set.
     */
    private lateinit var viewBinding: FragmentWebViewBinding

    private val mainActivity: MainActivity? by lazy {
        requireActivity() as MainActivity
    }

    companion object {
        const val TAG: String = "com.pelvilor.ui.webview"
        const val URL_PARAM: String = "url"

        /**
         * The URL travels in arguments rather than a constructor so the framework can restore it
         * when it recreates the fragment.
         */
        fun newInstance(url: String): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = bundleOf(URL_PARAM to url)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentWebViewBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val receivedUrl = arguments?.getString(URL_PARAM)

        // A missing URL skips all WebView setup, so this code never hides the spinner.
        receivedUrl?.let { url ->
            viewBinding.webView.apply {
                webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        // Progress can report 100 more than once, for example on later
                        // navigations; repeating these visibility changes is harmless.
                        if (newProgress == 100) { // loading complete
                            viewBinding.webView.visibility = View.VISIBLE
                            viewBinding.spinner.visibility = View.GONE
                        }
                    }
                }

                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Hidden before loadUrl so a partly rendered page stays covered until progress
                // reaches 100.
                visibility = View.GONE
                loadUrl(url)
            }
        }

        setupCloseButton()
    }

    private fun setupCloseButton() {
        viewBinding.closeButton.setOnClickListener {
            // Runs the pop synchronously, so the fragment is removed before the click handler
            // returns.
            mainActivity?.supportFragmentManager?.popBackStackImmediate()
        }
    }
}
