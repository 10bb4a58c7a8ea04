/*
 * Declares the bodies of the hub calls; Gson writes and reads them by field name, so renaming a
 * property changes the JSON key the hub sees.
 */
package com.jetbrains.codeWithMe.model

// What the hub client and the hub exchange as JSON.
enum class TransportType { DIRECT, RELAY }

/**
 * Wraps an optional moniker or user subject as an object with a value key; a null wrapper is left
 * out of the JSON, since Gson skips null fields by default.
 */
class StringValue(val value: String)

class ConnectParams(
  val sessionId: String,
  val sessionToken: String,
  val transport: TransportType,
  val connectionClientId: String,
  val connectedClientMoniker: StringValue?,
  val connectedUserSubject: StringValue?,
)

class DisconnectParams(
  val sessionId: String,
  val sessionToken: String,
  val transport: TransportType,
  val connectionTimeMs: Long,
  val disconnectReason: String,
  val connectionClientId: String,
  val disconnectedClientMoniker: StringValue?,
  val disconnectedUserSubject: StringValue?,
)

/**
 * Carries no session id or token, unlike ConnectParams.
 */
class BasicConnectParams(val transport: TransportType, val connectionClientId: String)

class BasicDisconnectParams(
  val transport: TransportType,
  val connectionTimeMs: Long,
  val disconnectReason: String,
  val connectionClientId: String,
)

class RefreshParams(val sessionId: String, val sessionToken: String)

class SendRequestParams(val sessionId: String, val request: String)

class SendRequestResponse(val requestNumber: Int)

class FetchInfoParams(val sessionId: String)

class FetchInfoResponse(val connectedClientIds: List<String>)

class TokenExchangeResponse(val sessionId: String)
