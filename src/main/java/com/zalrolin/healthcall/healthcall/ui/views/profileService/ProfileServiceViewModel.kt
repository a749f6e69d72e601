package com.zalrolin.healthcall.healthcall.ui.views.profileService

import com.zalrolin.healthcall.healthcall.data.model.Service

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Parse la réponse de l'API pour extraire la liste des services
 */
private fun parseServices(response: String): List<Service> {
    // Unknown keys are skipped, so extra fields in the response do not make decoding throw.
    val json = Json {
        ignoreUnknownKeys = true // Ignore les champs inconnus dans le JSON
    }
    return json.decodeFromString<List<Service>>(response)
}

private fun convertServicesToJson(services: List<Service>): String {
    // Plain default Json; the ignoreUnknownKeys setting used for parsing does not apply here.
    val json = Json
    return json.encodeToString(services)
}
