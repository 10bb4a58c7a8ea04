package com.intellij.cwm.plugin.common.telephony

internal class TelephonySessionCallWindow(private val session: TelephonySession) {
    fun invokeSuspend() {
        val project = session.project
        OpenCallWindowAction.openCallWindow(project)
    }
}
