/*
 * User is stored as JSON by SharedPreferenceHelper and supplies deviceId and clientNumber to
 * requests; Service decodes with count 0 when absent.
 */
package com.zalrolin.healthcall.healthcall.data.model

import kotlinx.serialization.Serializable

/** The signed-in user of this device. */
@Serializable
data class User(
    val deviceId: String,
    val code: String,
    val clientNumber: String,
    val photo: String? = null,
)

@Serializable
data class Service(val id: String, val name: String, val count: Int = 0)

data class Collaborator(val username: String, val fonction: String, val urlPhoto: String?)
