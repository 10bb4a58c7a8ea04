/*
 * Declares the hub operations a client uses: tracking which clients are connected to a session,
 * numbering requests, refreshing the session and trading a one-time token for its session id. The
 * tests expect connect, disconnect and refresh only from a host, and token exchange only from a
 * guest.
 */
package com.intellij.cwm.plugin.common.client

import com.jetbrains.codeWithMe.model.FetchInfoParams
import com.jetbrains.codeWithMe.model.FetchInfoResponse
import com.jetbrains.codeWithMe.model.SendRequestParams
import com.jetbrains.codeWithMe.model.SendRequestResponse
import com.jetbrains.codeWithMe.model.TokenExchangeResponse
import com.jetbrains.codeWithMe.model.TransportType

public interface HubApi {
  public fun connect(transport: TransportType, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?)

  public fun disconnect(
    transport: TransportType,
    connectionTimeMs: Long,
    disconnectReason: String,
    connectionClientId: String,
    disconnectedClientMoniker: String?,
    disconnectedUserSubject: String?,
  )

  public fun sendRequest(request: SendRequestParams): SendRequestResponse

  public fun fetchInfo(request: FetchInfoParams): FetchInfoResponse

  public fun refresh()

  public fun exchangeToken(oneTimeToken: String): TokenExchangeResponse
}

/**
 * Has no fields, so an empty JSON object such as {} parses into it.
 */
public class EmptyResponse

// The hub answered 404: the session, or the one-time token, is unknown to it.
public class HubNotFoundException(message: String, cause: Throwable) : RuntimeException(message, cause)
