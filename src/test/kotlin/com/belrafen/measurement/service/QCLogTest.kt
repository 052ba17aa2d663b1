/*
 * Checks QCLog's tag shortening and its two-stage level check under Robolectric, reading what
 * reached Log through ShadowLog.
 */
package com.belrafen.measurement.service

import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class QCLogTest {

    class AVeryLongMeasurementServiceClassName

    private val tag = QCLog.Tag(AVeryLongMeasurementServiceClassName::class.java)

    private fun logged() = ShadowLog.getLogsForTag(tag.safeTag).map { it.msg }

    /**
     * Sets QCLog's static level back to ERROR after each test, so one test's setLogLevel does not
     * carry over.
     */
    @After
    fun resetLevel() = QCLog.setLogLevel(Log.ERROR)

    @Test
    fun tagKeepsTheLast21CharactersOfTheClassName() {
        assertEquals("q.ementServiceClassName", tag.safeTag)
        assertEquals("q.QCLogTest", QCLog.Tag(QCLogTest::class.java).safeTag)
    }

    @Test
    fun ownLevelGatesFirstThenTheSystemLevel() {
        ShadowLog.setLoggable(tag.safeTag, Log.INFO)
        // QCLog's own level is ERROR, so this warning is dropped even though the system allows
        // INFO.
        QCLog.w(tag, "dropped by own level")
        QCLog.e(tag, "kept")
        QCLog.setLogLevel(Log.INFO)
        QCLog.i(tag, "now kept")
        ShadowLog.setLoggable(tag.safeTag, Log.ERROR)
        // QCLog's own level now passes WARN, but the system level ERROR does not.
        QCLog.w(tag, "dropped by system level", RuntimeException())
        assertEquals(listOf("kept", "now kept"), logged())
    }
}
