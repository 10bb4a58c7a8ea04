/*
 * Opens the project's call window only when the session reports the call isn't in a browser.
 */
package com.intellij.cwm.plugin.common.telephony

internal class TelephonySessionBrowserCallWindow(private val session: TelephonySession) {
    fun run() {
        if (!session.isCallInBrowser.value) {
            OpenCallWindowAction.openCallWindow(session.project)
        }
    }
}
