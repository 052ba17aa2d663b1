/*
 * Gives null for an absent key, else the stored boolean.
 */
package com.pelvilor.extension

import android.content.SharedPreferences

fun SharedPreferences.getBooleanOrNull(key: String, defValue: Boolean): Boolean? =
    if (contains(key)) {
        key
    } else {
        null
    }?.let {
        getBoolean(it, defValue)
    }
