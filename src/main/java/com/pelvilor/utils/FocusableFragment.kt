/*
 * Lets a component be told when it gains or loses focus.
 */
package com.pelvilor.utils

interface FocusableFragment {
    fun onFocusChange(hasFocus: Boolean)
}
