package com.zalrolin.healthcall.healthcall.ui.views.plannedTech

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import androidx.core.content.IntentCompat
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.TechIntervention
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import com.zalrolin.healthcall.healthcall.services.GroovitRepository
import com.zalrolin.healthcall.healthcall.ui.components.HeaderWithProfile
import com.zalrolin.healthcall.healthcall.ui.theme.HealthcallTheme
import com.zalrolin.healthcall.healthcall.utils.AppUtils

/** The planned technical interventions of the room of the entity under "ENTITY". */
class TechListActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SharedPreferenceHelper.init(this)
        val entity = IntentCompat.getParcelableExtra(intent, "ENTITY", Entity::class.java)
        setContent {
            HealthcallTheme(AppUtils.isDarkMode(this)) {
                entity?.let { TechList(it) }
            }
        }
    }
}

@Composable
private fun TechList(entity: Entity) {
    val roomNumber = requireNotNull(entity.roomNumber)
    var interventions by remember { mutableStateOf<List<TechIntervention>>(emptyList()) }
    LaunchedEffect(roomNumber) {
        GroovitRepository.getTechInterventions(roomNumber, { interventions = it }) { error ->
            Log.e("TechListActivity", "Erreur de récupération des interventions : $error")
        }
    }
    Column {
        HeaderWithProfile(title = stringResource(R.string.header_room_format, roomNumber), onProfileClick = {}, titleOnly = true)
        LazyColumn(contentPadding = PaddingValues(16.dp)) {
            items(interventions) { intervention ->
                Column(Modifier.padding(vertical = 8.dp)) {
                    Text(intervention.title, style = MaterialTheme.typography.titleMedium)
                    Text(intervention.plannedTime, color = Color.Gray)
                }
            }
        }
    }
}
