/*
 * Wraps a View in a WeakReference, or returns null for a null View.
 */
package com.pelvilor.utils

import android.view.View

import java.lang.ref.WeakReference

fun View?.wrap() = if (this != null) WeakReference(this) else null
