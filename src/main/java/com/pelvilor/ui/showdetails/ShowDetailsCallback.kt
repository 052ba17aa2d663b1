/*
 * Events the show details screen reports: leaving it, or opening a chosen post.
 */
package com.pelvilor.ui.showdetails

import com.pelvilor.data.model.Post

interface ShowDetailsCallback {
  fun onBackToParent()
  fun onShowItemSelected(post: Post)
}
