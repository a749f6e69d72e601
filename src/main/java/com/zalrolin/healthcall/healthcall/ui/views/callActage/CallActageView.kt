/*
 * Compose screen for recording acts during a call: selection and comments live in one map held in
 * composition state, rows and text fields edit that map, and the validate button turns it into
 * PerformedActage values posted through GroovitRepository. Success calls onFinish; a failure keeps
 * the screen and its choices.
 */
package com.zalrolin.healthcall.healthcall.ui.views.callActage

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.model.ActageItem
import com.zalrolin.healthcall.healthcall.data.model.Call
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.PerformedActage
import com.zalrolin.healthcall.healthcall.services.GroovitRepository

/**
 * The acts to perform during a call: each act is a selectable row, a selected act that needs a
 * comment gets a comment field, and validate sends the chosen acts for the call, then finishes.
 */
@Composable
fun CallActageView(
    call: Call,
    actionList: List<ActageItem>,
    onFinish: () -> Unit,
    preSelectedResident: Entity?
) {
    val context = LocalContext.current
    // Comments by act id; an act is selected while it has an entry.
    var selected by remember { mutableStateOf(mapOf<String, String>()) }
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Back leaves through onFinish without sending anything.
            IconButton(onClick = onFinish) {
                Icon(painterResource(R.drawable.arrow_back), stringResource(R.string.back_button_description))
            }
            Column {
                // A null room number fills the header format with an empty room; startDate is
                // shown as its raw string.
                Text(stringResource(R.string.header_room_format, call.roomNumber.orEmpty()), style = MaterialTheme.typography.titleLarge)
                preSelectedResident?.let { Text(it.name) }
                call.startDate?.let { Text(it) }
            }
        }
        // weight gives the list the space left over, keeping the validate button at the bottom.
        LazyColumn(Modifier.weight(1f)) {
            // Keys are act ids, which must be unique within actionList since Compose lazy lists
            // reject duplicate keys.
            items(actionList, key = { it.id }) { act ->
                val comment = selected[act.id]
                // The whole row toggles: checking adds the act with an empty comment, unchecking
                // removes it along with any typed comment, so checking again starts blank.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .toggleable(comment != null) { checked ->
                            selected = if (checked) selected + (act.id to "") else selected - act.id
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onCheckedChange null leaves clicks to the row's toggleable, so there is a
                    // single toggle target.
                    Checkbox(checked = comment != null, onCheckedChange = null)
                    Text(act.displayName)
                }
                // Selected acts without needsComment keep the empty string and never show a field.
                if (comment != null && act.needsComment) {
                    OutlinedTextField(
                        value = comment,
                        onValueChange = { selected = selected + (act.id to it) },
                        label = { Text(stringResource(R.string.comment)) },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
        // Acts go in actionList order, not selection order, and an empty comment is sent as null:
        // A checked with "vu" typed and B checked untouched give [PerformedActage(A, "vu"),
        // PerformedActage(B, null)]. Enabled only while something is selected; onFinish runs on
        // the main thread once the post succeeds.
        Button(
            onClick = {
                val acts = actionList.filter { it.id in selected }.map { PerformedActage(it.id, selected[it.id]?.ifEmpty { null }) }
                GroovitRepository.postActages(call.id, acts, onFinish) { error ->
                    Log.e("CallActageView", "Erreur d'envoi des actes : $error")
                    // The detailed error goes only to the log; the user sees a generic message and
                    // can retry, since the selection is kept.
                    Toast.makeText(context, context.getString(R.string.error_send_action), Toast.LENGTH_SHORT).show()
                }
            },
            enabled = selected.isNotEmpty(),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.validate))
        }
    }
}
