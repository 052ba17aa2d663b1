package com.pelvilor.extension

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.res.use

/**
 * The theme's color for attr; transparent when the theme does not set it.
 */
@ColorInt
fun Context.getColorFromAttr(@AttrRes attr: Int): Int =
    obtainStyledAttributes(intArrayOf(attr)).use { it.getColor(0, Color.TRANSPARENT) }

/**
 * The theme's drawable for attr; a color value gives a ColorDrawable.
 */
fun Context.getDrawableFromAttr(@AttrRes attr: Int): Drawable? =
    obtainStyledAttributes(intArrayOf(attr)).use { it.getDrawable(0) }
