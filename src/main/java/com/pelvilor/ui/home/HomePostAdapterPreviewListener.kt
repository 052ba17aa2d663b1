/*
 * Callback for a finished preview; the default body does nothing.
 */
package com.pelvilor.ui.home

interface HomePostAdapterPreviewListener {
    fun onPreviewFinished() {}
}
