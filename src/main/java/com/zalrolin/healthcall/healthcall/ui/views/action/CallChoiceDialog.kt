/*
 * Dialog asking which phone number to call, built from (type, number) pairs; it keeps no state, so
 * showing and hiding it is up to the caller.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalrolin.healthcall.healthcall.R

/** One choice per (type, number) of the entity's phone numbers, and a cancel. */
@Composable
fun CallChoiceDialog(
    options: List<Pair<String, String>>,
    onDismiss: () -> Unit,
    onSelect: (String, String) -> Unit
) {
    // confirmButton is empty, so the only ways out are a choice, cancel, or a dismiss request such
    // as back or a tap outside.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel_button)) }
        },
        text = {
            Column {
                // Choosing does not close the dialog itself; an empty list leaves only cancel.
                options.forEach { (type, number) ->
                    TextButton(onClick = { onSelect(type, number) }) { Text("$type : $number") }
                }
            }
        }
    )
}
