/*
 * Implements the hub API over HTTP. Each call wraps its arguments in a request object aimed at the
 * URI from the client config, then runs it through the inherited execute, often by way of
 * executeRequest, which turns an HTTP 404 into HubNotFoundException. Connect, disconnect and
 * refresh require a HostConfig, and token exchange requires a GuestConfig; otherwise they throw
 * IllegalArgumentException. Connect and disconnect fall back to a smaller basic request on
 * IOException and log-and-swallow other failures. Log and error texts come from a string table in
 * the companion object, unpacked when the class loads and decoded lazily per index by decrypt.
 */
package com.intellij.cwm.plugin.common.client

import com.intellij.cwm.plugin.common.client.requests.BasicConnectCall
import com.intellij.cwm.plugin.common.client.requests.BasicDisconnectCall
import com.intellij.cwm.plugin.common.client.requests.ConnectCall
import com.intellij.cwm.plugin.common.client.requests.DisconnectCall
import com.intellij.cwm.plugin.common.client.requests.ExchangeTokenCall
import com.intellij.cwm.plugin.common.client.requests.FetchInfoCall
import com.intellij.cwm.plugin.common.client.requests.HubCall
import com.intellij.cwm.plugin.common.client.requests.RefreshCall
import com.intellij.cwm.plugin.common.client.requests.SendRequestCall
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.model.BasicConnectParams
import com.jetbrains.codeWithMe.model.BasicDisconnectParams
import com.jetbrains.codeWithMe.model.ConnectParams
import com.jetbrains.codeWithMe.model.DisconnectParams
import com.jetbrains.codeWithMe.model.FetchInfoParams
import com.jetbrains.codeWithMe.model.FetchInfoResponse
import com.jetbrains.codeWithMe.model.RefreshParams
import com.jetbrains.codeWithMe.model.SendRequestParams
import com.jetbrains.codeWithMe.model.SendRequestResponse
import com.jetbrains.codeWithMe.model.StringValue
import com.jetbrains.codeWithMe.model.TokenExchangeResponse
import com.jetbrains.codeWithMe.model.TransportType

import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

public class CwmHttpClient(private val config: ClientConfig) : BaseHttpClient(config), HubApi {
  /**
   * Rebuilt from config.url() on every read, so a malformed URL surfaces as URISyntaxException at
   * each call that touches uri, not at construction.
   */
  override val uri: URI
    @Throws(URISyntaxException::class)
    get() = URI(config.url())

  override fun connect(
    transport: TransportType,
    connectionClientId: String,
    connectedClientMoniker: String?,
    connectedUserSubject: String?,
  ) {
    // Because config is a private val, this check smart-casts it to HostConfig below, which is
    // what makes sessionId() and sessionToken() reachable.
    if (config !is HostConfig) {
      throw IllegalArgumentException(decrypt(-603240775, -603250497, 12609420749710L.toInt()))
    }

    try {
      // Null moniker or subject stays null; only present values are wrapped in StringValue.
      val query = ConnectParams(
        config.sessionId(),
        config.sessionToken(),
        transport,
        connectionClientId,
        connectedClientMoniker?.let { StringValue(it) },
        connectedUserSubject?.let { StringValue(it) },
      )
      this.executeRequest<EmptyResponse>(ConnectCall(uri, query))
    }
    catch (e: IOException) {
      // The detailed request failed on the transport level: report the connection with the basic request instead.
      logger().info(decrypt(-603240770, 603229641, 12609420749710L.toInt()), e)
      // The fallback uses execute directly, so a 404 here is not mapped. Any exception it throws
      // escapes connect, because the sibling Throwable handler only covers the try block.
      this.execute<EmptyResponse>(BasicConnectCall(uri, BasicConnectParams(transport, connectionClientId)))
    }
    catch (e: Throwable) {
      // Every non-IO failure of the detailed request, including HubNotFoundException, is logged
      // and dropped, so callers see a normal return.
      logger().warn(decrypt(-603240769, -603243372, 12609420749710L.toInt()), e)
    }
  }

  override fun disconnect(
    transport: TransportType,
    connectionTimeMs: Long,
    disconnectReason: String,
    connectionClientId: String,
    disconnectedClientMoniker: String?,
    disconnectedUserSubject: String?,
  ) {
    if (config !is HostConfig) {
      throw IllegalArgumentException(decrypt(1671502266, 1671515947, 66028203750535L.toInt()))
    }

    try {
      val query = DisconnectParams(
        config.sessionId(),
        config.sessionToken(),
        transport,
        connectionTimeMs,
        disconnectReason,
        connectionClientId,
        disconnectedClientMoniker?.let { StringValue(it) },
        disconnectedUserSubject?.let { StringValue(it) },
      )
      this.executeRequest<EmptyResponse>(DisconnectCall(uri, query))
    }
    catch (e: IOException) {
      // The detailed request failed on the transport level: report the disconnection with the basic request instead.
      logger().info(decrypt(1671502265, 1671514085, 66028203750535L.toInt()), e)
      // Same fallback rule as connect: the basic call carries no session id or token, and its
      // exceptions propagate to the caller.
      this.execute<EmptyResponse>(BasicDisconnectCall(uri, BasicDisconnectParams(transport, connectionTimeMs, disconnectReason, connectionClientId)))
    }
    catch (e: Throwable) {
      logger().warn(decrypt(1671502264, -1671526028, 66028203750535L.toInt()), e)
    }
  }

  /**
   * Needs no particular config type; 404 becomes HubNotFoundException and other errors propagate.
   */
  override fun sendRequest(request: SendRequestParams): SendRequestResponse {
    val req = SendRequestCall(uri, request)

    return this.executeRequest<SendRequestResponse>(req)
  }

  override fun fetchInfo(request: FetchInfoParams): FetchInfoResponse {
    val req = FetchInfoCall(uri, request)

    return this.executeRequest<FetchInfoResponse>(req)
  }

  override fun refresh() {
    if (config !is HostConfig) {
      throw IllegalArgumentException(decrypt(-2036713662, -2036702765, 79892944919167L.toInt()))
    }

    // Unlike connect, refresh has no fallback or catch, so every failure reaches the caller.
    val req = RefreshCall(uri, RefreshParams(config.sessionId(), config.sessionToken()))

    this.executeRequest<EmptyResponse>(req)
  }

  override fun exchangeToken(oneTimeToken: String): TokenExchangeResponse {
    if (config !is GuestConfig) {
      throw IllegalArgumentException(decrypt(1925717231, 1925728530, 21996453245396L.toInt()))
    }

    val req = ExchangeTokenCall(uri, oneTimeToken)
    // Bypasses executeRequest, so a 404 arrives as the raw ErrorHttpResponseException.
    return this.execute<TokenExchangeResponse>(req).first
  }

  // Runs the request and turns an HTTP 404 answer into a HubNotFoundException.
  private inline fun <reified TResp : Any> executeRequest(request: HubCall): TResp {
    try {
      // Being inline with a reified TResp lets the concrete response type reach execute; only the
      // first component of its result is returned.
      return this.execute<TResp>(request).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.responseCode == 404) {
        throw HubNotFoundException(e.getPresentableMessage(), e)
      }
      // Every other status is rethrown unchanged, with its original type.
      throw e
    }
  }

  public companion object {
    /**
     * Holds 256 entries, so any value masked with 0xff in decrypt is a valid index.
     */
    private val KEY_TABLE: IntArray =
      intArrayOf(
        117, 10, 0, 107, 186, 121, 34, 70,
        225, 162, 248, 198, 223, 230, 228, 98,
        190, 3, 182, 46, 183, 61, 247, 108,
        163, 40, 138, 131, 187, 27, 63, 89,
        135, 129, 234, 101, 90, 50, 212, 4,
        84, 92, 25, 184, 139, 37, 191, 224,
        181, 193, 210, 118, 196, 106, 32, 79,
        78, 120, 125, 95, 211, 173, 203, 99,
        74, 239, 217, 116, 85, 81, 214, 9,
        53, 199, 75, 110, 39, 146, 57, 245,
        1, 62, 127, 159, 132, 221, 36, 140,
        86, 65, 55, 151, 150, 231, 49, 238,
        67, 207, 189, 126, 158, 88, 141, 38,
        244, 153, 160, 180, 111, 123, 242, 13,
        255, 209, 137, 232, 26, 179, 154, 202,
        253, 170, 220, 28, 144, 235, 17, 97,
        249, 155, 66, 59, 229, 93, 168, 206,
        42, 68, 169, 71, 145, 73, 33, 87,
        213, 167, 161, 11, 215, 134, 69, 31,
        77, 240, 227, 192, 233, 205, 171, 100,
        200, 194, 30, 174, 91, 166, 12, 112,
        58, 165, 156, 124, 175, 15, 251, 176,
        204, 24, 172, 6, 83, 128, 5, 157,
        197, 76, 149, 102, 2, 122, 14, 218,
        243, 72, 21, 195, 113, 80, 147, 94,
        119, 44, 23, 47, 164, 208, 237, 177,
        114, 216, 18, 201, 103, 64, 130, 252,
        19, 152, 96, 142, 104, 250, 236, 48,
        188, 82, 226, 109, 60, 219, 22, 115,
        148, 52, 185, 241, 16, 7, 29, 56,
        20, 143, 133, 105, 35, 136, 8, 51,
        178, 222, 54, 246, 45, 254, 43, 41,
      )

    /**
     * Holds the unpacked but still encoded entries, 17 slots filled in order by init.
     */
    private val encryptedStrings: Array<String?>

    /**
     * Lazy cache of decoded entries, matching encryptedStrings slot for slot.
     */
    private val decryptedStrings: Array<String?>

    // Unpacks the string table: two blocks of length-prefixed parts, each part masked with its block key.
    init {
      val strings = arrayOfNulls<String>(17)
      var count = 0
      var data = ""
      var dataLength = "".length
      var partLength = '\r'.code
      var pos = -1
      var key = 79
      var secondBlock = false
      while (dataLength > 0) {
        // pos starts at -1, so the first part begins at 0. After each part, pos lands on the
        // length character, and this increment skips it. With the first length of 13, characters
        // 0..12 form the part, index 13 holds the next length, and the next part starts at 14.
        pos++
        val chars = data.substring(pos, pos + partLength).toCharArray()
        var i = 0
        do {
          // The mask cycles over seven values by position and is combined with the block key. For
          // example, i = 8 gives mask 35, and with key 79 the character is xored with 79 xor 35 =
          // 108.
          val mask = when (i % 7) {
            0 -> 8
            1 -> 35
            2 -> 97
            3 -> 61
            4 -> 15
            5 -> 50
            else -> 55
          }
          chars[i] = (chars[i].code xor (key xor mask)).toChar()
          i++
        } while (i < chars.size)
        strings[count++] = String(chars).intern()
        pos += partLength
        if (pos < dataLength) {
          partLength = data[pos].code
          continue
        }
        // Once the first block is used up, state resets for the second block with its own key and
        // first length; after the second block the loop stops.
        if (secondBlock) {
          break
        }
        data = ""
        dataLength = "".length
        partLength = '6'.code
        pos = -1
        key = 54
        secondBlock = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(17)
    }

    private fun decrypt(
      fullRef: Int,
      auxRef: Int,
      hlRef: Int,
    ): String {
      // Only the low 16 bits form the index, and it must fall in 0..16 to fit the arrays.
      val index = (fullRef xor hlRef xor 0x2d34) and 0xffff
      if (decryptedStrings[index] == null) {
        // A missing entry yields "" and is not cached, so the lookup repeats next time.
        val values = encryptedStrings[index]?.toCharArray() ?: return ""
        val tableKey = KEY_TABLE[values[0].code and 0xff]
        val mixed = auxRef xor hlRef
        // Subtraction wraps into 0..255. For example, a low byte of 10 with tableKey 30 gives -20
        // + 256 = 236.
        var keyLow = (mixed and 0xff) - tableKey
        if (keyLow < 0) {
          keyLow += 256
        }
        var keyHigh = ((mixed and 0xffff) ushr 8) - tableKey
        if (keyHigh < 0) {
          keyHigh += 256
        }
        for (i in values.indices) {
          // Even positions use keyLow and odd positions use keyHigh. After each character, its key
          // is rotated right by 3 within eight bits and xored with the decoded character, so each
          // output depends on all earlier ones of the same parity.
          if (i % 2 == 0) {
            values[i] = (values[i].code xor keyLow).toChar()
            keyLow = (((keyLow ushr 3) or (keyLow shl 5)) xor values[i].code) and 0xff
          }
          else {
            values[i] = (values[i].code xor keyHigh).toChar()
            keyHigh = (((keyHigh ushr 3) or (keyHigh shl 5)) xor values[i].code) and 0xff
          }
        }
        // Interning lets repeated calls hand back the same String instance from the cache.
        decryptedStrings[index] = String(values).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
