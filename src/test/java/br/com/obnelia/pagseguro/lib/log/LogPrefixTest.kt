/*
 * Checks that a tag and level set on SmartLog hold for the next message only. The first message
 * goes to tag Keyboard at ERROR, the second to the default tag at DEBUG. Each message starts with
 * the caller's file and line, as in LogPrefixTest.kt:<n>|first.
 */
package br.com.obnelia.pagseguro.lib.log

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

// (not named SmartLog*: LogThreadTrace skips frames of files so named)
@RunWith(RobolectricTestRunner::class)
class LogPrefixTest {

    @Test
    fun tagAndLevelApplyToTheNextMessageOnlyAndTheCallerLinePrefixesIt() {
        SmartLog.tag("Keyboard")
        SmartLog.level(Log.ERROR)
        SmartLog.log("first")
        SmartLog.log("second")

        val tagged = ShadowLog.getLogsForTag("Keyboard")
        assertEquals(1, tagged.size)
        assertEquals(Log.ERROR, tagged[0].type)
        assertTrue(tagged[0].msg, tagged[0].msg.matches(Regex("LogPrefixTest\\.kt:\\d+\\|first")))
        val plain = ShadowLog.getLogsForTag("PlugPag").single()
        assertEquals(Log.DEBUG, plain.type)
        assertTrue(plain.msg.endsWith("|second"))
    }
}
