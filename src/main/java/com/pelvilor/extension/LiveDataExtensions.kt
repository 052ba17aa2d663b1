package com.pelvilor.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Hands every non-null value to observer, and stops observing after the first value for which
 * predicate holds (that value is still delivered).
 */
fun <T : Any> LiveData<T?>.observeUntil(owner: LifecycleOwner, predicate: (T?) -> Boolean, observer: (T) -> Unit) {
    observe(owner, object : Observer<T?> {
        override fun onChanged(value: T?) {
            value?.let(observer)
            if (predicate(value)) removeObserver(this)
        }
    })
}
