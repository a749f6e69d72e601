/*
 * Models of a call and its acts: Call and ActageItem decode from JSON and travel between screens
 * as Parcelables, while PerformedActage only goes back to the back end as JSON.
 */
package com.zalrolin.healthcall.healthcall.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** An ongoing call of a resident. */
@Serializable
@Parcelize
data class Call(
    val id: String,
    val residentId: String? = null,
    val roomNumber: String? = null,
    val startDate: String? = null,
) : Parcelable

/** An act that can be recorded during a call; photo is its photo setting ("none", "optional", "required"). */
@Serializable
@Parcelize
data class ActageItem(
    val id: String,
    val displayName: String,
    val needsComment: Boolean = false,
    val audio: Boolean = false,
    val photo: String? = null,
) : Parcelable

/**
 * Treats a null photo setting as "none"; any other string passes through unchanged, so callers
 * compare against the three known values themselves.
 */
fun ActageItem.getPhotoInputType(): String = photo ?: "none"

/** An act chosen during a call, with its comment, as sent to the back end. */
@Serializable
data class PerformedActage(val actId: String, val comment: String? = null)
