/*
 * A shared function object that does nothing when invoked, usable wherever a () -> Unit is
 * expected.
 */
package com.pelvilor.ui.videodetails

internal object NoOpCallback : () -> Unit {
    override fun invoke() {
        // No-op.
    }
}
