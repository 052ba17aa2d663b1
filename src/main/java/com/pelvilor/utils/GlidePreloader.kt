/*
 * Implements ImagePreloader with Glide, preloading each URL through a request manager bound to the
 * given context.
 */
package com.pelvilor.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class GlidePreloader(context: Context) : ImagePreloader {

    private val requestManager : RequestManager = Glide.with(context)

    override suspend fun load(imageURL: String) {
        requestManager.load(imageURL).preload()
    }
}
