/*
 * Resident as the back end returns it; only the names are required, and other fields fall back to
 * their defaults when absent.
 */
package com.zalrolin.healthcall.healthcall.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Resident(
    val id: String? = null,
    val firstname: String,
    val lastname: String,
    val bed: String? = null,
    val room: String = "",
    val computedPhotoUrl: String = "",
    val isPresent: Boolean = true,
)
