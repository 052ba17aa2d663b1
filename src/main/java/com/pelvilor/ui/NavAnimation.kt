/*
 * Holds four anim or animator resource ids: enter, exit, pop enter and pop exit.
 */
package com.pelvilor.ui

import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes

data class NavAnimation(
    @AnimRes @AnimatorRes val enter: Int,
    @AnimRes @AnimatorRes val exit: Int,
    @AnimRes @AnimatorRes val popEnter: Int,
    @AnimRes @AnimatorRes val popExit: Int
)
