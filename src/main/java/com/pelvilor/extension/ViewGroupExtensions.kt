/*
 * Inflates a layout using this group's context, not attached unless attachToRoot is true.
 */
package com.pelvilor.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(
    @LayoutRes layoutRes: Int,
    attachToRoot: Boolean = false
): View = LayoutInflater.from(this.context).inflate(layoutRes, this, attachToRoot)
