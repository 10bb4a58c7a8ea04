/*
 * When joiningCall is true, marks the conference joined and clears joiningCall; otherwise it does
 * nothing.
 */
package com.intellij.cwm.plugin.common.telephony

internal class TelephonySessionJoiningCall(private val session: TelephonySession) {
    fun run() {
        if (session.joiningCall.value) {
            session.conferenceJoined.set(true)
            session.joiningCall.set(false)
        }
    }
}
