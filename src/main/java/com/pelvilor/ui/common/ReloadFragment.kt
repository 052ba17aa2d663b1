package com.pelvilor.ui.common

/**
 * A fragment that can load its content again, e.g. from the lost-connection retry button.
 */
interface ReloadFragment {
    fun reload()
}
