/*
 * Holds what a hub client is built with: both roles give the hub's URL, and the host role also
 * carries the session id and token that session calls send.
 */
package com.intellij.cwm.plugin.common.client

public interface ClientConfig {
  public fun url(): String
}

public class HostConfig(private val url: String, private val sessionId: String, private val sessionToken: String) : ClientConfig {
  override fun url(): String = url

  public fun sessionId(): String = sessionId

  public fun sessionToken(): String = sessionToken
}

public class GuestConfig(private val url: String) : ClientConfig {
  override fun url(): String = url
}
