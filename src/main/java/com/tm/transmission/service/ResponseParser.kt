/*
 * Turns a server reply string into a JSONObject and reads the success status, the config id and
 * the task ids from it. parseResponse never throws, because empty or malformed text becomes an
 * empty object. Every other method runs on that object, so an empty reply fails the success check
 * and yields no tasks.
 */
package com.tm.transmission.service

import com.tm.tasks.id.ConfigId
import com.tm.tasks.id.RemoteTaskId
import com.tm.tasks.id.RemoteTaskIdParser
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class ResponseParser{
    private fun JSONObject.getLength() = optInt("length")
    /**
     * The default of -1 means that a reply without "status" can never equal HTTP 200.
     */
    private fun JSONObject.getStatus() = optInt("status", -1)

    fun parseResponse(serverResponse: String): JSONObject =
            try {
                if (serverResponse.isNotEmpty())
                    JSONObject(serverResponse)
                else
                    JSONObject()
            } catch (e: JSONException) {
                JSONObject()
            }

    /**
     * Success needs all three: HTTP 200, no recorded IO error text, and a positive length.
     */
    fun isSuccess(ioException: String, code: Int, length: Int): Boolean =
            HttpURLConnection.HTTP_OK == code && ioException.isEmpty() && length > 0

    /**
     * A body without "length" reads as 0 and so counts as a failure.
     */
    fun isSuccessWithBody(ioException: String, serverResponse: JSONObject): Boolean =
            isSuccess(ioException, serverResponse.getStatus(), serverResponse.getLength())

    fun getResponseId(serverResponse: JSONObject): Long =
        ConfigId.parse(serverResponse).getConfigId()

    /**
     * The task parser is called only when a "tasks" key is present; otherwise the list is empty.
     */
    fun parseTasks(serverResponse: JSONObject): List<RemoteTaskId> =
            if (serverResponse.has("tasks"))
                RemoteTaskIdParser.parseTaskIds(serverResponse)
            else {
                listOf()
            }

    companion object
}
