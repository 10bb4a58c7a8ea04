// Stand-in for the IDE platform's exception (the platform can't be had here): an HTTP error answer.
package com.intellij.remoteDev.downloader.exceptions

import java.io.IOException

public class ErrorHttpResponseException(public val responseCode: Int, text: String) : IOException("HTTP $responseCode: $text") {
  public fun getPresentableMessage(): String = message!!
}
