/*
 * Robolectric tests of the About screen's web links. The terms link opens WebViewFragment on the
 * terms address. A spinner is shown in place of the WebView until progress reaches 100, and the
 * close button removes the fragment. When every network callback has been told the network was
 * lost, the privacy link opens no fragment and a trouble-connecting message is shown instead.
 */
package com.pelvilor.ui.about

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.ui.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WebPageTest {

    @Test
    fun termsOpenInTheWebViewWithSpinnerUntilLoadedAndClose() {
        val main = About.open()
        main.view<View>(R.id.link_terms_of_use).performClick()
        Host.pump(1000)
        val page = main.supportFragmentManager.findFragmentByTag(WebViewFragment.TAG)!!.requireView()
        val web = page.view<WebView>(R.id.web_view)
        assertEquals(main.getString(R.string.url_terms_os_use), shadowOf(web).lastLoadedUrl)
        // Before any progress, only the spinner is shown and the WebView is hidden.
        assertTrue(page.view<View>(R.id.spinner).isShown)
        assertFalse(web.isShown)
        // No page loads under Robolectric: the progress WebView would report, handed to the app's client.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertFalse(page.view<View>(R.id.spinner).isShown)
        assertTrue(web.isShown)
        // Closing removes the fragment from the manager altogether, so the tag lookup returns
        // null.
        page.view<View>(R.id.close_button).performClick()
        Host.pump(1000)
        assertNull(main.supportFragmentManager.findFragmentByTag(WebViewFragment.TAG))
    }

    @Test
    fun withoutNetworkTheTroubleMessageShowsInstead() {
        val main = About.open()
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Every registered callback hears onLost for the current network. toList() copies the
        // callbacks first, so one that unregisters during onLost does not change the collection
        // being iterated.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(connectivity.activeNetwork!!) }
        Host.pump(500)
        main.view<View>(R.id.link_privacy_policy).performClick()
        Host.pump(1000)
        // No fragment is opened at all when offline: the message is shown in its place.
        assertNull(main.supportFragmentManager.findFragmentByTag(WebViewFragment.TAG))
        assertTrue(About.showsText(main, main.getString(R.string.text_trouble_connecting)))
    }
}
