/*
 * Shows a dialog that loads the services available to a user, lets them tick any number of them,
 * and posts the chosen list back. A LaunchedEffect asks GroovitApiClient for the services, and its
 * callbacks fill the remembered state that the dialog body reads: a spinner while loading, the
 * error text if one is set, otherwise one checkbox row per service. The confirm button turns the
 * selection into JSON and posts it with the user's device id, code and client number. With a null
 * user nothing is fetched and the spinner stays.
 */
package com.zalrolin.healthcall.healthcall.ui.views.services

import android.util.Log

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.zalrolin.healthcall.healthcall.data.model.Service
import com.zalrolin.healthcall.healthcall.data.model.User
import com.zalrolin.healthcall.healthcall.services.GroovitApiClient
import com.zalrolin.healthcall.healthcall.ui.theme.HealthcallTheme

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Composable
fun ServiceSelectionDialog(
    user: User?,
    onDismiss: () -> Unit,
    onServiceSelected: () -> Unit
) {
    var services by remember { mutableStateOf<List<Service>>(emptyList()) }
    // Rows are looked up with contains and removed with minus, so selection depends on how Service
    // compares for equality.
    var selectedServices by remember { mutableStateOf<List<Service>>(emptyList()) }
    // Starts true so the spinner shows before any response arrives; the success, parse-failure and
    // fetch-failure paths all set it back to false.
    var isLoading by remember { mutableStateOf(true) }
    // An empty string means no error, since the body only shows this text when it is not empty.
    var errorMessage by remember { mutableStateOf("") }

    // The Unit key runs the fetch once when the dialog enters composition, not on recomposition or
    // when user changes.
    LaunchedEffect(Unit) {
        user?.let { user ->
            GroovitApiClient.getService(
                user.deviceId,
                onSuccess = { response ->
                    try {
                        services = parseServices(response)
                        isLoading = false
                    } catch (e: Exception) {
                        Log.e("HealthCallDEV", "Error parsing services: ${e.message}")
                        // A response that fails to decode shows this fixed message instead of the
                        // raw exception text.
                        errorMessage = "Erreur de parsing"
                        isLoading = false
                    }
                },
                onFailure = { error ->
                    Log.e("HealthCallDEV", "Error while fetching services: $error")
                    errorMessage = error
                    isLoading = false
                }
            )
        }
    }

    // The confirm button is disabled while nothing is ticked, so an empty list is never posted
    // from it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    val json = convertServicesToJson(selectedServices)
                    user?.let {
                        // onServiceSelected runs only after a successful post; a failed post is
                        // only logged, leaving the dialog open with its selection intact.
                        GroovitApiClient.postService(
                            it.deviceId,
                            json,
                            it.code,
                            it.clientNumber,
                            onSuccess = { onServiceSelected() },
                            onFailure = { error ->
                                Log.e("HealthCallDEV", "Error while posting services: $error")
                            }
                        )
                    }
                },
                enabled = selectedServices.isNotEmpty()
            ) {
                Text("Valider")
            }
        },
        dismissButton = {
            Button(onClick = onDismiss) {
                Text("Annuler")
            }
        },
        title = {
            Text("Sélectionnez un service")
        },
        text = {
            HealthcallTheme {
                // Loading is checked before the error, so an error only shows once loading has
                // ended.
                if (isLoading) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                } else if (errorMessage.isNotEmpty()) {
                    Text(errorMessage)
                } else {
                    Column {
                        services.forEach { service ->
                            val isSelected = selectedServices.contains(service)
                            // The whole row handles taps through toggleable, which is why the
                            // Checkbox has no handler of its own.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 0.dp)
                                    .toggleable(
                                        value = isSelected,
                                        onValueChange = { checked ->
                                            selectedServices = if (checked) {
                                                // Items are appended in tick order: ticking A then B
                                                // gives [A, B], and unticking A gives [B], the order
                                                // later encoded into the posted JSON.
                                                selectedServices + service
                                            } else {
                                                selectedServices - service
                                            }
                                        }
                                    ),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Checkbox(
                                    checked = isSelected,
                                    onCheckedChange = null,
                                    modifier = Modifier
                                        .width(16.dp)
                                        .padding(vertical = 8.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // Each label shows the service name followed by its count.
                                Text("${service.name} (Nbr: ${service.count})")
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Decodes with the client's shared Json instance and throws on malformed input, which the success
 * callback catches.
 */
private fun parseServices(response: String): List<Service> {
    return GroovitApiClient.json.decodeFromString<List<Service>>(response)
}

private fun convertServicesToJson(services: List<Service>): String {
    // Encodes with the default Json instance rather than GroovitApiClient.json, so the two may use
    // different settings.
    return Json.encodeToString(services)
}

@Preview
@Composable
fun ServiceSelectionDialogPreview() {
    // A null user means no fetch starts, so the preview shows the loading spinner.
    ServiceSelectionDialog(null, {}, {})
}
