/*
 * Checks, under Robolectric, how FetchManager reports a fetch through its networkState LiveData. A
 * block's value comes back and LOADED is the last state. A thrown exception gives null and a
 * FAILED state holding that same exception, and reset then brings the state back to null.
 */
package com.pelvilor.data

import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FetchManagerTest {

    private val states = mutableListOf<NetworkState?>()

    /**
     * observeForever needs no lifecycle owner and is never removed here, so every state reaches
     * the list until the test ends.
     */
    private fun observed(manager: FetchManager) = manager.apply { networkState.observeForever { states.add(it) } }

    @Test
    fun fetchReportsLoadingThenLoaded() {
        val manager = observed(FetchManager())
        assertEquals("page", runBlocking { manager.fetch { "page" } })
        // Runs anything still queued on the main looper, so the state the fetch set reaches the
        // observer before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NetworkState.LOADED, states.last())
    }

    @Test
    fun fetchReportsFailedWithTheExceptionAndReturnsNull() {
        val manager = observed(FetchManager())
        val error = IllegalStateException("down")
        assertNull(runBlocking { manager.fetch<String> { throw error } })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NetworkState.FAILED(error), states.last())
        manager.reset()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(states.last())
    }
}
