/*
 * Names each hub call and where it goes: every subclass fixes a path segment and a params type,
 * and BaseHttpClient.post sends params as the JSON body of a POST to endpoint, so the segment
 * alone picks the handler on the hub side.
 */
package com.intellij.cwm.plugin.common.client.requests

import com.jetbrains.codeWithMe.model.BasicConnectParams
import com.jetbrains.codeWithMe.model.BasicDisconnectParams
import com.jetbrains.codeWithMe.model.ConnectParams
import com.jetbrains.codeWithMe.model.DisconnectParams
import com.jetbrains.codeWithMe.model.FetchInfoParams
import com.jetbrains.codeWithMe.model.RefreshParams
import com.jetbrains.codeWithMe.model.SendRequestParams
import java.net.URI

// A request to the hub: the endpoint under the hub's base uri, and the params posted to it.
abstract class HubCall(base: URI, name: String, val params: Any) {
  val endpoint: URI = URI("${base.toString().trimEnd('/')}/$name")
}

class ConnectCall(uri: URI, params: ConnectParams) : HubCall(uri, "connect", params)

class DisconnectCall(uri: URI, params: DisconnectParams) : HubCall(uri, "disconnect", params)

class BasicConnectCall(uri: URI, params: BasicConnectParams) : HubCall(uri, "basicConnect", params)

class BasicDisconnectCall(uri: URI, params: BasicDisconnectParams) : HubCall(uri, "basicDisconnect", params)

class RefreshCall(uri: URI, params: RefreshParams) : HubCall(uri, "refresh", params)

class SendRequestCall(uri: URI, params: SendRequestParams) : HubCall(uri, "sendRequest", params)

class FetchInfoCall(uri: URI, params: FetchInfoParams) : HubCall(uri, "fetchInfo", params)

/**
 * The params are the bare token string, which Gson writes as a JSON string literal, o1 becoming
 * "o1", not an object.
 */
class ExchangeTokenCall(uri: URI, oneTimeToken: String) : HubCall(uri, "exchangeToken", oneTimeToken)
