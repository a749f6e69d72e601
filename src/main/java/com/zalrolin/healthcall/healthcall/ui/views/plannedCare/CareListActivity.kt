/*
 * Shows one entity's planned cares as a checklist. The host activity hands the Entity to CareList,
 * which loads the cares from GroovitRepository into local state once per entity id and draws each
 * one through CareItem. The ticks live only in composition state and are never sent anywhere, so
 * they are lost when the screen leaves composition.
 */
package com.zalrolin.healthcall.healthcall.ui.views.plannedCare

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.data.model.Care
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.services.GroovitRepository
import com.zalrolin.healthcall.healthcall.ui.views.EntityActivity
import com.zalrolin.healthcall.healthcall.ui.components.CareItem
import com.zalrolin.healthcall.healthcall.ui.components.HeaderWithProfile

/** The planned cares of the resident under "ENTITY"; a tap flips a card's checked state. */
class CareListActivity : EntityActivity() {
    @Composable
    override fun Content(entity: Entity) = CareList(entity)
}

@Composable
private fun CareList(entity: Entity) {
    var cares by remember { mutableStateOf<List<Care>>(emptyList()) }
    // Holds ids rather than Care objects, so a tick survives the list being replaced by a reload
    // that keeps the same ids.
    var checkedIds by remember { mutableStateOf(setOf<String>()) }
    LaunchedEffect(entity.id) {
        // Throws when the entity has no id. On failure the error is only logged and the list stays
        // empty.
        GroovitRepository.getCares(requireNotNull(entity.id), { cares = it }) { error ->
            Log.e("CareListActivity", "Erreur de récupération des soins : $error")
        }
    }
    Column {
        HeaderWithProfile(title = entity.name, onProfileClick = {}, titleOnly = true)
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each card tied to its care. Ids must be unique, because
            // LazyColumn rejects duplicate keys.
            items(cares, key = { it.id }) { care ->
                CareItem(care = care, checked = care.id in checkedIds, onCheckedChange = { checked ->
                    checkedIds = if (checked) checkedIds + care.id else checkedIds - care.id
                })
            }
        }
    }
}
