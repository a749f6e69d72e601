/*
 * Lets the user pick one or more services from a list and confirm the choice. All state and
 * network work sit in ProfileServiceViewModel. The view starts its load, reads isLoading, services
 * and selected, and forwards taps to toggle and validate. The bottom button is the only way to
 * submit, and it stays disabled while nothing is selected.
 */
package com.zalrolin.healthcall.healthcall.ui.views.profileService

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The service choice as a full screen: onBack from the back icon, onServiceSelected after a
 * successful post, onError after a failed load or post.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileServiceView(
    onBack: () -> Unit,
    onServiceSelected: () -> Unit,
    onError: (String) -> Unit,
    viewModel: ProfileServiceViewModel = viewModel()
) {
    // Keyed on Unit, the load runs once when the view enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load(onError) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsProfileServiceView.title,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsProfileServiceView.backIcon) }
            )
        },
        bottomBar = {
            Button(
                onClick = { viewModel.validate(onServiceSelected, onError) },
                enabled = viewModel.selected.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                content = ComposableSingletonsProfileServiceView.validateLabel
            )
        }
    ) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // The loading item sits above the service rows in the same list.
            if (viewModel.isLoading) item(content = ComposableSingletonsProfileServiceView.loadingIndicator)
            items(viewModel.services) { service ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .toggleable(service in viewModel.selected) { viewModel.toggle(service) }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With a null callback the checkbox only mirrors the state and takes no taps
                    // of its own, so one tap is never handled twice.
                    Checkbox(checked = service in viewModel.selected, onCheckedChange = null)
                    Text("${service.name} (Nbr: ${service.count})")
                }
            }
        }
    }
}
