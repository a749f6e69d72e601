package com.zalrolin.healthcall.healthcall.data.model

import kotlinx.serialization.Serializable

/** One button of the Action screen, as the back end lists it for an entity. */
@Serializable
data class ActionButtonItem(
    val id: String,
    val icon: String,
    val activeColor: String,
    val label: String,
    val count: Int = 0,
    val disabled: Boolean = false,
)
