// Example that plays the host IDE's part (the IDE can't be had here): runs each job once against a hub.
package example

import com.intellij.cwm.plugin.common.client.CwmHttpClient
import com.intellij.cwm.plugin.common.client.GuestConfig
import com.intellij.cwm.plugin.common.client.HostConfig
import com.intellij.cwm.plugin.common.telephony.TelephonySession
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.FetchInfoParams
import com.jetbrains.codeWithMe.model.SendRequestParams
import com.jetbrains.codeWithMe.model.TransportType.DIRECT

// Usage: hubUrl sessionId sessionToken oneTimeToken
fun main(args: Array<String>) {
    val (url, sessionId, token, oneTimeToken) = args
    val host = CwmHttpClient(HostConfig(url, sessionId, token))
    host.connect(DIRECT, "client-1", null, null)
    host.connect(DIRECT, "client-2", null, null)
    println("request number: ${host.sendRequest(SendRequestParams(sessionId, "hello")).requestNumber}")
    println("connected: ${host.fetchInfo(FetchInfoParams(sessionId)).connectedClientIds}")
    host.disconnect(DIRECT, 1000, "closed", "client-1", null, null)
    println("connected: ${host.fetchInfo(FetchInfoParams(sessionId)).connectedClientIds}")
    host.refresh()
    println("session of the one-time token: ${CwmHttpClient(GuestConfig(url)).exchangeToken(oneTimeToken).sessionId}")
    val session = TelephonySession(object : Project {})
    session.openCallWindow()
    session.showCall()
    session.joinCall()
    println("conference joined: ${session.conferenceJoined.value}")
}
