/*
 * Checks the About tab's newsletter form against the test backend. A valid address shows progress
 * while its request is in flight, then thanks and a new-email button, with the address recorded
 * and a sign-up event sent. Invalid input is refused before any request, the switch keys change
 * the API environment so that later requests use the QA path, and a server error restores the
 * submit button, shows the connection message and reports the status code.
 */
package com.pelvilor.ui.about

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.analytics.ShadowAnalytics
import com.pelvilor.data.API
import com.pelvilor.data.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class])
class NewsletterTest {

    @Test
    fun emailIsSentWithProgressThenThanksAndSignUpEvent() {
        val main = About.open()
        val progress = main.view<View>(R.id.button_progress)
        // Pausing the backend keeps the request open, so the progress view stays up long enough to
        // be seen; the answer arrives once the block ends.
        About.held {
            About.submit(main, "reader@news.example")
            Host.pump(2000) { progress.isShown }
            assertTrue(progress.isShown)
        }
        // Waits until the form has flipped to its thanks state and the progress view is gone.
        Host.pump(5000) { main.view<View>(R.id.new_email_button).isShown && !progress.isShown }
        assertTrue(main.view<View>(R.id.thanks_text).isShown)
        assertTrue(main.view<View>(R.id.new_email_button).isShown)
        assertEquals(listOf("reader@news.example"), About.subscribed())
        assertTrue("newsletter_signup" in ShadowAnalytics.names)
    }

    @Test
    fun invalidInputIsRefusedAndSwitchKeysSwitchTheEnvironment() {
        val main = About.open()
        // The form refuses this input: the error shows on the input layout and no newsletter
        // request reaches the backend.
        About.submit(main, "reader@news")
        Host.pump(500)
        assertEquals(main.getString(R.string.hint_insert_valid_email), main.view<TextInputLayout>(R.id.text_input_layout).error)
        assertEquals(emptyMap<String, Int>(), About.newsletterPaths())

        // A switch key typed in the email field is not subscribed; it changes the environment and
        // empties the field.
        About.submit(main, "therecountqaswitch")
        Host.pump(500)
        assertEquals(Environment.QA, API.environment)
        assertEquals("", main.view<TextView>(R.id.edit_text_email).text.toString())
        About.submit(main, "reader@news.example")
        Host.pump(5000) { About.subscribed().isNotEmpty() }
        // Exactly one request, under the QA prefix, shows that the switch changed where requests
        // go.
        assertEquals(mapOf("/qa/api/newsletters/subscribe" to 1), About.newsletterPaths())

        main.view<View>(R.id.new_email_button).performClick()
        Host.pump(1000)
        About.submit(main, "therecountliveswitch")
        Host.pump(500)
        assertEquals(Environment.PRODUCTION, API.environment)
    }

    @Test
    fun serverErrorHidesProgressShowsErrorAndReportsStatus() {
        val main = About.open()
        // The backend answers this address with 400, as the status check below shows.
        About.submit(main, "reader@news.c")
        // Waits for the api_error event, then gives the views a further 500 ms to update.
        Host.pump(5000) { ShadowAnalytics.names.contains("api_error") }
        Host.pump(500)
        assertFalse(main.view<View>(R.id.button_progress).isShown)
        assertTrue(main.view<View>(R.id.button_submit).isShown)
        assertTrue(About.showsText(main, main.getString(R.string.text_trouble_connecting)))
        val error = ShadowAnalytics.events.single { it.first == "api_error" }.second
        assertEquals(400, error.getInt("status_code"))
        assertTrue(About.subscribed().isEmpty())
    }
}
