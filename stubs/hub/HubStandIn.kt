// Stand-in for the session hub server (it can't be had here): keeps its sessions in memory
// and answers the hub client's JSON calls on loopback.
package hub

import com.google.gson.Gson
import com.jetbrains.codeWithMe.model.ConnectParams
import com.jetbrains.codeWithMe.model.DisconnectParams
import com.jetbrains.codeWithMe.model.FetchInfoParams
import com.jetbrains.codeWithMe.model.FetchInfoResponse
import com.jetbrains.codeWithMe.model.RefreshParams
import com.jetbrains.codeWithMe.model.SendRequestParams
import com.jetbrains.codeWithMe.model.SendRequestResponse
import com.jetbrains.codeWithMe.model.TokenExchangeResponse
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class HubSession(val token: String) {
  val clients = LinkedHashSet<String>()
  var requests = 0
}

private class HubError(val status: Int, message: String) : Exception(message)

// Each session is "id:token:oneTimeToken".
class HubStandIn(port: Int, sessions: List<String>) {
  val sessions = sessions.map { it.split(":") }.associate { it[0] to HubSession(it[1]) }
  private val oneTimeTokens = sessions.map { it.split(":") }.associate { it[2] to it[0] }.toMutableMap()
  val basicCalls = HashMap<String, Int>()
  val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
  private val gson = Gson()
  private val empty = emptyMap<String, String>()

  init {
    server.createContext("/") { exchange ->
      val name = exchange.requestURI.path.removePrefix("/")
      val body = exchange.requestBody.reader().readText()
      val (status, answer) = synchronized(this) {
        try {
          200 to gson.toJson(serve(name, body))
        }
        catch (e: HubError) {
          e.status to e.message!!
        }
      }
      println("hub: $name $status $answer")
      val bytes = answer.toByteArray()
      exchange.sendResponseHeaders(status, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
  }

  private fun <T> parse(body: String, type: Class<T>): T = gson.fromJson(body, type)

  // An unknown session is 404; a wrong token, where one is given, 403.
  private fun session(id: String, token: String? = null): HubSession {
    val session = sessions[id] ?: throw HubError(404, "no session $id")
    if (token != null && token != session.token) throw HubError(403, "wrong token for session $id")
    return session
  }

  // A call that answers nothing else answers the empty object.
  private fun serve(name: String, body: String): Any = when (name) {
    "connect" -> parse(body, ConnectParams::class.java).let { session(it.sessionId, it.sessionToken).clients.add(it.connectionClientId); empty }
    "disconnect" -> parse(body, DisconnectParams::class.java).let { session(it.sessionId, it.sessionToken).clients.remove(it.connectionClientId); empty }
    "basicConnect", "basicDisconnect" -> basicCalls.merge(name, 1, Int::plus).let { empty }
    "refresh" -> parse(body, RefreshParams::class.java).let { session(it.sessionId, it.sessionToken); empty }
    "sendRequest" -> SendRequestResponse(++session(parse(body, SendRequestParams::class.java).sessionId).requests)
    "fetchInfo" -> FetchInfoResponse(session(parse(body, FetchInfoParams::class.java).sessionId).clients.toList())
    "exchangeToken" -> parse(body, String::class.java).let { TokenExchangeResponse(oneTimeTokens.remove(it) ?: throw HubError(404, "no one-time token $it")) }
    else -> throw HubError(404, "no call $name")
  }
}

// Usage: port session... (each "id:token:oneTimeToken")
fun main(args: Array<String>) {
  val hub = HubStandIn(args[0].toInt(), args.drop(1))
  println("hub: serving ${hub.sessions.keys} on ${hub.server.address}")
}
