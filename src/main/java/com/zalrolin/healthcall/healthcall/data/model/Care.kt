/*
 * Care and technical intervention models as decoded from the back end, plus the parser for its
 * date strings.
 */
package com.zalrolin.healthcall.healthcall.data.model

import kotlinx.serialization.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Decoded from JSON by constant name, so a type string other than these two fails the whole
 * decode.
 */
enum class CareType { PRESTATION, MEDICATION }

/**
 * dateEnd stays a raw string; toDate can turn it into a Date.
 */
@Serializable
data class CareDelay(val dateEnd: String)

/** A planned care of a resident. */
@Serializable
data class Care(
    val id: String,
    val type: CareType,
    val title: String,
    val description: String? = null,
    val quantity: String = "",
    val time: String,
    val delay: CareDelay,
    val duration: String? = null,
)

/** A planned technical intervention in a room. */
@Serializable
data class TechIntervention(val title: String, val plannedTime: String)

/** Reads a back-end date, "yyyy-MM-dd'T'HH:mm:ss" in the device's time zone. */
fun String.toDate(): Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(this)!!
