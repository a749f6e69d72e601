/*
 * Lists the planned technical interventions for the room of the Entity handed over by the host
 * activity. TechList reads the room number and loads that room's interventions from
 * GroovitRepository once per room number. Each intervention is drawn as its title above its
 * planned time in gray. A failed load is logged and leaves the list empty.
 */
package com.zalrolin.healthcall.healthcall.ui.views.plannedTech

import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.TechIntervention
import com.zalrolin.healthcall.healthcall.services.GroovitRepository
import com.zalrolin.healthcall.healthcall.ui.views.EntityActivity
import com.zalrolin.healthcall.healthcall.ui.components.HeaderWithProfile

/** The planned technical interventions of the room of the entity under "ENTITY". */
class TechListActivity : EntityActivity() {
    @Composable
    override fun Content(entity: Entity) = TechList(entity)
}

@Composable
private fun TechList(entity: Entity) {
    // Throws IllegalArgumentException during composition when the entity has no room number, so
    // only entities that have a room can show this screen.
    val roomNumber = requireNotNull(entity.roomNumber)
    var interventions by remember { mutableStateOf<List<TechIntervention>>(emptyList()) }
    // Keyed on the room number: a different room relaunches the load, but a plain recomposition
    // does not.
    LaunchedEffect(roomNumber) {
        GroovitRepository.getTechInterventions(roomNumber, { interventions = it }) { error ->
            Log.e("TechListActivity", "Erreur de récupération des interventions : $error")
        }
    }
    Column {
        // The room number is the format argument of header_room_format.
        HeaderWithProfile(title = stringResource(R.string.header_room_format, roomNumber), onProfileClick = {}, titleOnly = true)
        LazyColumn(contentPadding = PaddingValues(16.dp)) {
            // No key is given, so rows are tracked by their position in the list.
            items(interventions) { intervention ->
                Column(Modifier.padding(vertical = 8.dp)) {
                    Text(intervention.title, style = MaterialTheme.typography.titleMedium)
                    Text(intervention.plannedTime, color = Color.Gray)
                }
            }
        }
    }
}
