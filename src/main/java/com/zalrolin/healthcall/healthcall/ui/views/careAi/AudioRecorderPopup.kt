/*
 * Recording bar shown while audio is taken: it starts the controller when it enters composition
 * and reports every outcome through onTranscribed or onCanceled, without hiding itself.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.R

/**
 * Records while shown: send stops the controller and hands the base64 WAV to onTranscribed;
 * cancel drops the recording and calls onCanceled.
 */
@Composable
fun AudioRecorderPopup(
    controller: AudioRecorderController,
    onTranscribed: (String) -> Unit,
    onCanceled: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on controller, so start runs once when the bar appears and again only if a different
    // controller is passed, not on each recomposition.
    LaunchedEffect(controller) { controller.start() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Rounded.Mic, contentDescription = null, tint = Color.Red)
        // weight gives the prompt the leftover width and pushes both buttons to the end.
        Text(stringResource(R.string.microphone_listen_prompt), Modifier.weight(1f).padding(horizontal = 8.dp))
        // clear comes before onCanceled so the capture has ended before the caller reacts.
        TextButton(onClick = {
            controller.clear()
            onCanceled()
        }) { Text(stringResource(R.string.cancel_button)) }
        // stop runs synchronously; with nothing recorded the error is toasted and the bar closes
        // the same way cancel does.
        Button(onClick = {
            controller.stop(onTranscribed) { error ->
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                onCanceled()
            }
        }) { Text(stringResource(R.string.stop_and_send)) }
    }
}
