package com.pelvilor.utils

/**
 * used for scroll direction detection:
 *  - UP for scroll up
 *  - DOWN for scroll down
 *  - STOP for not scrolling
 */
enum class ScrollDirection {
    UP,
    DOWN,
    STOP
}
