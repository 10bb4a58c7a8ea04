package com.intellij.cwm.plugin.common.telephony

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.Property

// A project's call: whether it runs in the browser, is being joined or is joined, and its flows.
class TelephonySession(val project: Project) {
    val isCallInBrowser = Property(false)
    val joiningCall = Property(false)
    val conferenceJoined = Property(false)

    fun openCallWindow() = TelephonySessionCallWindow(this).run()

    fun showCall() = TelephonySessionBrowserCallWindow(this).run()

    fun joinCall() {
        joiningCall.set(true)
        TelephonySessionJoiningCall(this).run()
    }
}
