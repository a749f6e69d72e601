/*
 * Loads the services of the logged-in user's device from the API, tracks which of them the user
 * picks, and sends the picked list back. load fills services and clears isLoading whether the call
 * succeeds or fails. toggle edits selected, and validate posts selected as JSON with the user's
 * device id, code and client number. Both load and validate report through onError at once when no
 * user is set.
 */
package com.zalrolin.healthcall.healthcall.ui.views.profileService

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.zalrolin.healthcall.healthcall.data.managers.UserManager
import com.zalrolin.healthcall.healthcall.data.model.Service
import com.zalrolin.healthcall.healthcall.services.GroovitApiClient

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Parse la réponse de l'API pour extraire la liste des services
 */
private fun parseServices(response: String): List<Service> {
    val json = Json {
        ignoreUnknownKeys = true // Ignore les champs inconnus dans le JSON
    }
    // Throws on text that does not decode to a list of Service; load wraps this call in
    // runCatching and turns the failure into a parsing error message.
    return json.decodeFromString<List<Service>>(response)
}

private fun convertServicesToJson(services: List<Service>): String {
    return Json.encodeToString(services)
}

/**
 * The device's services and the user's choice among them. Callbacks run on the main thread.
 */
class ProfileServiceViewModel : ViewModel() {
    var services by mutableStateOf<List<Service>>(emptyList())
        private set
    var selected by mutableStateOf<List<Service>>(emptyList())
        private set
    var isLoading by mutableStateOf(true)
        private set
    private val mainHandler = Handler(Looper.getMainLooper())

    fun load(onError: (String) -> Unit) {
        val user = UserManager.user ?: return onError("Aucun utilisateur connecté")
        GroovitApiClient.getService(
            user.deviceId,
            onSuccess = { response ->
                val parsed = runCatching { parseServices(response) }
                mainHandler.post {
                    isLoading = false
                    parsed.onSuccess { services = it }.onFailure { onError("Erreur de parsing") }
                }
            },
            onFailure = { error ->
                mainHandler.post {
                    isLoading = false
                    onError(error)
                }
            }
        )
    }

    fun toggle(service: Service) {
        // Adds or removes the service by equality, so picking a selected service again deselects
        // it; for example, [A] toggled with B gives [A, B], and then toggled with A gives [B].
        selected = if (service in selected) selected - service else selected + service
    }

    fun validate(onSuccess: () -> Unit, onError: (String) -> Unit) {
        val user = UserManager.user ?: return onError("Aucun utilisateur connecté")
        GroovitApiClient.postService(
            user.deviceId, convertServicesToJson(selected), user.code, user.clientNumber,
            onSuccess = { mainHandler.post(onSuccess) },
            onFailure = { error -> mainHandler.post { onError(error) } }
        )
    }
}
