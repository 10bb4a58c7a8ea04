package com.intellij.cwm.plugin.common.telephony

internal class TelephonySessionBrowserCallWindow(private val session: TelephonySession) {
    fun invokeSuspend() {
        if (!session.isCallInBrowser.value) {
            val project = session.project
            OpenCallWindowAction.openCallWindow(project)
            return
        }
    }
}
