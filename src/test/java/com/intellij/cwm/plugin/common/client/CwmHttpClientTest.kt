/*
 * Runs CwmHttpClient against the in-process hub of HubStandIn, as host of session s1 with token t1
 * and as guest, and checks each call by reading the hub's session state and basic-call counts
 * directly. The error cases pin which hub status becomes which exception.
 */
package com.intellij.cwm.plugin.common.client

import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.model.FetchInfoParams
import com.jetbrains.codeWithMe.model.SendRequestParams
import com.jetbrains.codeWithMe.model.TransportType.DIRECT
import hub.HubStandIn
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CwmHttpClientTest {
  /**
   * Port 0 has the system pick a free port, which the url reads back from the bound address.
   */
  private val hub = HubStandIn(0, listOf("s1:t1:o1"))
  private val url = "http://127.0.0.1:${hub.server.address.port}"
  private val host = CwmHttpClient(HostConfig(url, "s1", "t1"))
  private val guest = CwmHttpClient(GuestConfig(url))
  /**
   * This is the hub's live set, so tests seed clients without a call and see the hub's changes;
   * JUnit builds a fresh instance, and so a fresh hub, for each test.
   */
  private val clients = hub.sessions.getValue("s1").clients

  @AfterEach
  fun stopHub() = hub.server.stop(0)

  @Test
  fun connect() {
    host.connect(DIRECT, "c1", "moniker", "user")
    assertEquals(setOf("c1"), clients)
  }

  @Test
  fun disconnect() {
    clients += listOf("c1", "c2")
    host.disconnect(DIRECT, 1000, "closed", "c1", null, null)
    assertEquals(setOf("c2"), clients)
  }

  @Test
  fun sendRequestNumbersTheSessionsRequests() {
    // The hub's counter starts at zero and is incremented before it is answered, so two calls give
    // 1 and 2.
    assertEquals(1, host.sendRequest(SendRequestParams("s1", "ping")).requestNumber)
    assertEquals(2, host.sendRequest(SendRequestParams("s1", "ping")).requestNumber)
  }

  @Test
  fun fetchInfo() {
    clients += listOf("c1", "c2")
    assertEquals(listOf("c1", "c2"), host.fetchInfo(FetchInfoParams("s1")).connectedClientIds)
  }

  @Test
  fun refresh() = host.refresh()

  @Test
  fun exchangeTokenOnlyOnce() {
    assertEquals("s1", guest.exchangeToken("o1").sessionId)
    // The hub drops a one-time token once exchanged, so the second try answers 404, expected here
    // as ErrorHttpResponseException.
    assertEquals(404, assertThrows(ErrorHttpResponseException::class.java) { guest.exchangeToken("o1") }.responseCode)
  }

  @Test
  fun connectWithAWrongTokenFallsBackToTheBasicRequest() {
    // Token "bad" makes the hub answer 403; the test expects one basicConnect call in its place
    // and no client added.
    CwmHttpClient(HostConfig(url, "s1", "bad")).connect(DIRECT, "c1", null, null)
    assertTrue(clients.isEmpty())
    assertEquals(mapOf("basicConnect" to 1), hub.basicCalls)
  }

  @Test
  fun unknownSession() {
    val stranger = CwmHttpClient(HostConfig(url, "nope", "t1"))
    // An unknown session answers 404: connect is expected to return without throwing or falling
    // back, while refresh and fetchInfo throw HubNotFoundException.
    stranger.connect(DIRECT, "c1", null, null)
    assertTrue(hub.basicCalls.isEmpty())
    assertThrows(HubNotFoundException::class.java) { stranger.refresh() }
    assertThrows(HubNotFoundException::class.java) { stranger.fetchInfo(FetchInfoParams("nope")) }
  }

  @Test
  fun callsRefuseTheOtherRole() {
    assertThrows(IllegalArgumentException::class.java) { guest.connect(DIRECT, "c1", null, null) }
    assertThrows(IllegalArgumentException::class.java) { guest.disconnect(DIRECT, 0, "closed", "c1", null, null) }
    assertThrows(IllegalArgumentException::class.java) { guest.refresh() }
    assertThrows(IllegalArgumentException::class.java) { host.exchangeToken("o1") }
  }
}
