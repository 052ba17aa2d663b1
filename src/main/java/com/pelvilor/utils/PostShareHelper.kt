/*
 * Shares a post by starting a plain-text ACTION_SEND intent carrying the formatted title and share
 * URL.
 */
package com.pelvilor.utils

import android.app.Activity
import android.content.Intent
import com.pelvilor.R
import com.pelvilor.data.model.Post

object PostShareHelper {

    fun share(activity: Activity, post : Post) {
        // A missing title or URL becomes an empty string in the formatted message.
        val shareMessage = String.format(activity.resources.getString(R.string.text_video_share),
                                        post.title ?: "",  post.shareURL ?: "")
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // A post with no title gets no subject.
        intent.putExtra(Intent.EXTRA_SUBJECT, post.title?.let { "Watch $it" })
        activity.startActivity(intent)


    }

}
