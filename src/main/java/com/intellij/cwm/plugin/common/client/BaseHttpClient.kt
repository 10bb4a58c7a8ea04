package com.intellij.cwm.plugin.common.client

import com.google.gson.Gson
import com.intellij.cwm.plugin.common.client.requests.HubCall
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

// Posts a call's params as JSON to its endpoint and parses the answer.
public abstract class BaseHttpClient(config: ClientConfig) {
  public abstract val uri: URI

  private val http = HttpClient.newHttpClient()

  public fun logger(): Logger = LoggerFactory.getLogger(javaClass)

  // Answers the parsed body with the HTTP status; an HTTP error status is an ErrorHttpResponseException.
  public inline fun <reified T : Any> execute(call: HubCall): Pair<T, Int> = post(call, T::class.java)

  @PublishedApi
  internal fun <T> post(call: HubCall, type: Class<T>): Pair<T, Int> {
    val request = HttpRequest.newBuilder(call.endpoint)
      .header("Content-Type", "application/json")
      .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(call.params)))
      .build()
    val response = http.send(request, HttpResponse.BodyHandlers.ofString())
    if (response.statusCode() >= 400) {
      throw ErrorHttpResponseException(response.statusCode(), response.body())
    }
    return GSON.fromJson(response.body(), type) to response.statusCode()
  }

  private companion object {
    val GSON = Gson()
  }
}
