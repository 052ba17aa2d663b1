/*
 * Theme codes returned by ThemeManager, equal in value to AppCompat's night-mode constants.
 */
package com.pelvilor.utils

object ThemeState {
    const val UNKNOWN = -100
    const val LIGHT = 1
    const val DARK = 2
}
