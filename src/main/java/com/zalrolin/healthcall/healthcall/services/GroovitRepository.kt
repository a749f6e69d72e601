/*
 * Wraps GroovitApiClient for the screens: each public method gives one endpoint the user's device
 * id and client number, decodes the response body into a model, and returns the model or an error
 * text. load ties these steps together: it reads the user, issues the request, decodes on the
 * response thread, and posts the outcome through mainHandler.
 */
package com.zalrolin.healthcall.healthcall.services

import android.os.Handler
import android.os.Looper
import com.zalrolin.healthcall.healthcall.data.managers.UserManager
import com.zalrolin.healthcall.healthcall.data.model.ActageItem
import com.zalrolin.healthcall.healthcall.data.model.Call
import com.zalrolin.healthcall.healthcall.data.model.Care
import com.zalrolin.healthcall.healthcall.data.model.PerformedActage
import com.zalrolin.healthcall.healthcall.data.model.Resident
import com.zalrolin.healthcall.healthcall.data.model.TechIntervention
import com.zalrolin.healthcall.healthcall.data.model.User
import kotlinx.serialization.Serializable

/**
 * Typed reads of the back end for the signed-in user's device and client. The callbacks run on
 * the main thread; with no user, onError gets called.
 */
object GroovitRepository {
    /**
     * Wire shape of one phone entry; kept private because callers only receive (type, number)
     * pairs.
     */
    @Serializable
    private class PhoneNumber(val type: String, val number: String)

    /**
     * Built on the main looper; every result and error leaves load through it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getResidentById(id: String, onSuccess: (Resident) -> Unit, onError: (String) -> Unit) =
        load({ GroovitApiClient.json.decodeFromString<Resident>(it) }, onSuccess, onError) { user, ok, ko ->
            GroovitApiClient.getOneResident(user.deviceId, id, user.clientNumber, ok, ko)
        }

    /** onError when the resident has no ongoing call. */
    fun getCallIfExistByResidentId(id: String, onSuccess: (Call) -> Unit, onError: (String) -> Unit) =
        load({ GroovitApiClient.json.decodeFromString<Call>(it) }, onSuccess, onError) { user, ok, ko ->
            GroovitApiClient.getCallByResident(user.deviceId, user.clientNumber, id, ok, ko)
        }

    /** The numbers of the room, and of the resident when entityId is given, as (type, number). */
    fun getPhoneCallOptions(
        roomNumber: String, entityId: String?,
        onResult: (List<Pair<String, String>>) -> Unit, onError: (String) -> Unit
    ) = load({ body -> GroovitApiClient.json.decodeFromString<List<PhoneNumber>>(body).map { it.type to it.number } }, onResult, onError) { user, ok, ko ->
        GroovitApiClient.getPhoneNumbers(user.deviceId, user.clientNumber, roomNumber, entityId, ok, ko)
    }

    /**
     * Decoding uses GroovitApiClient.json, so extra fields are skipped, while a missing required
     * field such as displayName fails and reaches onError as a parsing error.
     */
    fun getEnactmentList(roomNumber: String, onSuccess: (List<ActageItem>) -> Unit, onError: (String) -> Unit) =
        load({ GroovitApiClient.json.decodeFromString<List<ActageItem>>(it) }, onSuccess, onError) { user, ok, ko ->
            GroovitApiClient.getActageList(user.deviceId, user.clientNumber, roomNumber, ok, ko)
        }

    fun getCares(residentId: String, onSuccess: (List<Care>) -> Unit, onError: (String) -> Unit) =
        load({ GroovitApiClient.json.decodeFromString<List<Care>>(it) }, onSuccess, onError) { user, ok, ko ->
            GroovitApiClient.getCares(user.deviceId, user.clientNumber, residentId, ok, ko)
        }

    fun getTechInterventions(roomNumber: String, onSuccess: (List<TechIntervention>) -> Unit, onError: (String) -> Unit) =
        load({ GroovitApiClient.json.decodeFromString<List<TechIntervention>>(it) }, onSuccess, onError) { user, ok, ko ->
            GroovitApiClient.getTechInterventions(user.deviceId, user.clientNumber, roomNumber, ok, ko)
        }

    /** Records the acts performed during the call. */
    fun postActages(callId: String, acts: List<PerformedActage>, onSuccess: () -> Unit, onError: (String) -> Unit) =
        load({}, { onSuccess() }, onError) { user, ok, ko ->
            GroovitApiClient.postActages(user.deviceId, user.clientNumber, callId, GroovitApiClient.json.encodeToString(acts), ok, ko)
        }

    /**
     * decode turns the body into T on the response thread; request gets the user and the two
     * wrapped callbacks and passes them to one GroovitApiClient call.
     */
    private fun <T> load(
        decode: (String) -> T, onSuccess: (T) -> Unit, onError: (String) -> Unit,
        request: (User, (String) -> Unit, (String) -> Unit) -> Unit
    ) {
        // The user is read on every call; without one no request is made and the error is still
        // posted, so callers never get a callback on their own thread.
        val user = UserManager.user ?: return onMain { onError("Aucun utilisateur connecté") }
        request(user, { body ->
            val result = runCatching { decode(body) }
            // runCatching catches decode failures only; for instance an object where a list was
            // expected gives "Erreur de parsing : " followed by the serializer's message.
            onMain { result.fold(onSuccess) { onError("Erreur de parsing : ${it.message}") } }
        }, { error -> onMain { onError(error) } })
    }

    private fun onMain(block: () -> Unit) {
        mainHandler.post(block)
    }
}
