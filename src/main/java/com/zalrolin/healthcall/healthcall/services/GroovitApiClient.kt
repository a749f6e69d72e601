/*
 * Builds the back end's HTTP requests: each public method names a path, its own query values and,
 * for a POST, a JSON body, then hands them to send. send resolves the base address at call time,
 * appends deviceId and clientId, and enqueues the request on one shared OkHttpClient. Results
 * reach callers only through the two callbacks, and the json instance here is also what
 * GroovitRepository uses for bodies.
 */
package com.zalrolin.healthcall.healthcall.services

import com.zalrolin.healthcall.healthcall.data.model.EntityType
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * HTTP client of the back end, whose base address is the SharedPreferenceHelper.baseUrl setting.
 * Every callback gets the response body on success, or an error text on an HTTP error or a failed
 * connection, on whatever thread the response arrives.
 */
object GroovitApiClient {
    /**
     * ignoreUnknownKeys lets responses carry fields the models do not declare without failing the
     * decode.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * One client for every call, so its connection pool and dispatcher threads are reused.
     */
    private val client = OkHttpClient()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * entityType goes out as the enum name, RESIDENT or ROOM; a null entityStatusCode leaves
     * statusCode out of the query.
     */
    fun getButtonList(
        deviceId: String, id: String, clientId: String, entityType: EntityType, entityStatusCode: String?,
        onSuccess: (String) -> Unit, onError: (String) -> Unit
    ) = send(
        listOf("buttons"), deviceId, clientId, null, onSuccess, onError,
        "entityId" to id, "entityType" to entityType.name, "statusCode" to entityStatusCode
    )

    fun getOneResident(deviceId: String, residentId: String, clientId: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("residents", residentId), deviceId, clientId, null, onSuccess, onError)

    fun getCallByResident(deviceId: String, clientNumber: String, residentId: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("residents", residentId, "call"), deviceId, clientNumber, null, onSuccess, onError)

    fun getCares(deviceId: String, clientNumber: String, residentId: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("residents", residentId, "cares"), deviceId, clientNumber, null, onSuccess, onError)

    fun getPhoneNumbers(
        deviceId: String, clientNumber: String, roomNumber: String, residentId: String?,
        onSuccess: (String) -> Unit, onError: (String) -> Unit
    ) = send(listOf("phones"), deviceId, clientNumber, null, onSuccess, onError, "room" to roomNumber, "residentId" to residentId)

    fun getActageList(deviceId: String, clientNumber: String, roomNumber: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("rooms", roomNumber, "acts"), deviceId, clientNumber, null, onSuccess, onError)

    fun getTechInterventions(deviceId: String, clientNumber: String, roomNumber: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("rooms", roomNumber, "interventions"), deviceId, clientNumber, null, onSuccess, onError)

    /** json is the list of the chosen acts with their comments. */
    fun postActages(deviceId: String, clientNumber: String, callId: String, json: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("calls", callId, "acts"), deviceId, clientNumber, json, onSuccess, onError)

    /**
     * clientNumber is null here, so the query carries deviceId alone.
     */
    fun getService(deviceId: String, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) =
        send(listOf("services"), deviceId, null, null, onSuccess, onFailure)

    /** json is the list of the chosen services. */
    fun postService(deviceId: String, json: String, code: String, clientNumber: String, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) =
        send(listOf("services"), deviceId, clientNumber, json, onSuccess, onFailure, "code" to code)

    /**
     * The "{}" body is what makes this a POST; the code travels in the query, not in the body.
     */
    fun postHandling(deviceId: String, clientNumber: String, code: String, roomNumber: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("rooms", roomNumber, "handling"), deviceId, clientNumber, "{}", onSuccess, onError, "code" to code)

    /**
     * Like door and light below, an empty JSON object is posted because send only makes a POST
     * when a body is given.
     */
    fun postNeedBackup(deviceId: String, clientNumber: String, roomNumber: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("rooms", roomNumber, "backup"), deviceId, clientNumber, "{}", onSuccess, onError)

    /** isPresent is the resident's presence as the app knows it; the back end switches it. */
    fun postSwitchAbsence(
        deviceId: String, clientNumber: String, entityId: String, isPresent: Boolean,
        onSuccess: (String) -> Unit, onError: (String) -> Unit
    ) = send(listOf("residents", entityId, "absence"), deviceId, clientNumber, "{\"isPresent\":$isPresent}", onSuccess, onError)

    fun postSwitchDoor(deviceId: String, clientNumber: String, roomNumber: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("rooms", roomNumber, "door"), deviceId, clientNumber, "{}", onSuccess, onError)

    fun postSwitchLight(deviceId: String, clientNumber: String, roomNumber: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        send(listOf("rooms", roomNumber, "light"), deviceId, clientNumber, "{}", onSuccess, onError)

    /** A GET, or a POST of body when it is given, to the base address plus path. */
    private fun send(
        path: List<String>, deviceId: String, clientNumber: String?, body: String?,
        onSuccess: (String) -> Unit, onError: (String) -> Unit, vararg query: Pair<String, String?>
    ) {
        // The base address is read on every call, so a new setting applies to the next request;
        // when it is unset or not an http or https address, onError runs at once on the caller's
        // thread and nothing is sent.
        val base = SharedPreferenceHelper.baseUrl?.toHttpUrlOrNull()
            ?: return onError("Adresse du serveur non définie")
        // The query always starts with deviceId and clientId, then the method's own pairs,
        // skipping null values: path residents, 42, cares with deviceId d and clientId c gives
        // base/residents/42/cares?deviceId=d&clientId=c.
        val url = base.newBuilder().apply {
            // Each element becomes one encoded segment, so an id holding "/" or a space stays a
            // single segment.
            path.forEach { addPathSegment(it) }
            (listOf("deviceId" to deviceId, "clientId" to clientNumber) + query).forEach { (name, value) ->
                if (value != null) addQueryParameter(name, value)
            }
        }.build()
        val request = Request.Builder().url(url).apply { if (body != null) post(body.toRequestBody(jsonType)) }.build()
        // enqueue returns at once; the callbacks below run on OkHttp's dispatcher threads.
        client.newCall(request).enqueue(object : Callback {
            // Covers connection and timeout failures, passing the exception's message or, when it
            // has none, its toString.
            override fun onFailure(call: Call, e: IOException) = onError(e.message ?: e.toString())

            // use closes the response and its body once the callback returns.
            override fun onResponse(call: Call, response: Response) = response.use {
                // The body is read in full even on an HTTP error so it can go into the error text;
                // a missing body becomes an empty string.
                val text = it.body?.string().orEmpty()
                // Any non-2xx code is an error: a 404 with body "none" gives "HTTP 404 : none".
                if (it.isSuccessful) onSuccess(text) else onError("HTTP ${it.code} : $text")
            }
        })
    }
}
