/*
 * Opens the session project's call window every time, without checking any session state.
 */
package com.intellij.cwm.plugin.common.telephony

internal class TelephonySessionCallWindow(private val session: TelephonySession) {
    fun run() {
        OpenCallWindowAction.openCallWindow(session.project)
    }
}
