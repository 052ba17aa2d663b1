/*
 * Wraps a Glide load with a listener that only reports success. Both callbacks return false, so
 * Glide still sets the image, or handles the failure, itself.
 */
package com.pelvilor.extension

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads url into the view with Glide; onLoaded runs once the image is shown, never on failure.
 */
fun ImageView.load(url: String?, onLoaded: (() -> Unit)? = null) {
    Glide.with(this)
        .load(url)
        .listener(object : RequestListener<Drawable> {
            // On failure, onLoaded is not called, and Glide goes on as it would without a
            // listener.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                onLoaded?.invoke()
                return false
            }
        })
        .into(this)
}
