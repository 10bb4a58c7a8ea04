package com.intellij.cwm.plugin.common.telephony

internal class TelephonySessionCallWindow(private val session: TelephonySession) {
    fun invokeSuspend() {
        OpenCallWindowAction.openCallWindow(session.project)
    }
}
