/*
 * Checks TelephonySession's window and call state by opening real Swing frames and counting the
 * visible ones titled "Call" once the event queue has drained.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.openapi.project.Project
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.EventQueue
import java.awt.Frame

// Opens real windows: run under a display (xvfb-run -a).
class TelephonySessionTest {
    /**
     * Project declares no members, so an empty object satisfies it.
     */
    private val session = TelephonySession(object : Project {})

    private fun visibleCallWindows(): Int {
        // Waits for an empty task so any window-opening task queued before it has run and the
        // count sees it.
        EventQueue.invokeAndWait {}
        // Only visible frames count, since the list may still hold frames disposed after earlier
        // tests.
        return Frame.getFrames().count { it.title == "Call" && it.isVisible }
    }

    /**
     * Disposes every frame after each test so the next one counts from zero.
     */
    @AfterEach
    fun closeWindows() = EventQueue.invokeAndWait { Frame.getFrames().forEach { it.dispose() } }

    @Test
    fun openCallWindow() {
        session.openCallWindow()
        assertEquals(1, visibleCallWindows())
    }

    @Test
    fun showCallOpensTheWindowUnlessTheCallRunsInTheBrowser() {
        session.isCallInBrowser.set(true)
        session.showCall()
        assertEquals(0, visibleCallWindows())
        session.isCallInBrowser.set(false)
        session.showCall()
        assertEquals(1, visibleCallWindows())
    }

    @Test
    fun joinCall() {
        session.joinCall()
        assertTrue(session.conferenceJoined.value)
        // joinCall sets joiningCall first, so this expects the join to clear it again.
        assertFalse(session.joiningCall.value)
    }
}
