/*
 * Callbacks a tab item gets on gaining or losing focus.
 */
package com.pelvilor.utils

interface TabItemFocusListener {
    fun onTabItemFocus()
    fun onTabItemBlur()
}
