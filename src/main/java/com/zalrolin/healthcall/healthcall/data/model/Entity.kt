/*
 * Screen-to-screen models of a resident or a room, carried in Intents as Parcelables and not
 * decoded from JSON.
 */
package com.zalrolin.healthcall.healthcall.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Its constant name is what getButtonList sends as entityType.
 */
enum class EntityType { RESIDENT, ROOM }

@Parcelize
data class EntityStatus(val codes: List<String>? = null) : Parcelable

/** A resident or a room, handed between screens under "ENTITY" and "SELECTED_RESIDENT". */
@Parcelize
data class Entity(
    val id: String?,
    val name: String,
    val photoUrl: String,
    val type: EntityType,
    val roomNumber: String? = null,
    val status: EntityStatus? = null,
) : Parcelable
