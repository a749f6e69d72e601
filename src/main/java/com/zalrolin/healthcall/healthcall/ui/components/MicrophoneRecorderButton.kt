/*
 * Draws a round Compose button that records audio through AudioRecorder and passes the string
 * returned on stop to onResult. A tap first checks the RECORD_AUDIO permission. Without it, the
 * tap launches the system permission request. If that request is denied and the rationale flag
 * comes back false, a dialog sends the user to the app settings screen. With the permission, taps
 * alternate between starting and stopping the recorder. The remembered isRecording state also
 * turns the button red and shows the listening prompt.
 */
package com.zalrolin.healthcall.healthcall.ui.components

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.utils.AudioRecorder

@Composable
fun MicrophoneRecorderButton(
    modifier: Modifier = Modifier,
    size: Dp = 42.dp,
    backgroundColor: Color? = null,
    iconTint: Color = Color.White,
    enabled: Boolean = true,
    onResult: (String) -> Unit
) {
    val context = LocalContext.current
    val activity = context as? Activity
    // remember keeps one AudioRecorder across recompositions, so the start tap and the later stop
    // tap act on the same object.
    val recorder = remember { AudioRecorder(context) }
    var isRecording by remember { mutableStateOf(false) }
    // Leaving composition mid-recording stops the recorder, so the microphone is released.
    DisposableEffect(recorder) { onDispose { if (isRecording) recorder.stopRecording() } }
    // The permission is read only at first composition. After that, it changes only in the
    // launcher callback below.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    var permissionRequested by remember { mutableStateOf(false) }
    var showDialog by remember { mutableStateOf(false) }
    // Starts as true, so the settings branch of the dialog is not chosen before any request result
    // has arrived.
    var shouldShowRationale by remember { mutableStateOf(true) }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        permissionRequested = true
        hasPermission = granted
        // When the context is not an Activity, this falls back to true, so a denial then never
        // opens the dialog.
        shouldShowRationale = activity?.let {
            ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.RECORD_AUDIO)
        } ?: true
        // A denial with a false rationale flag is treated as permanent. For example, granted=false
        // with rationale=false shows the dialog, while granted=false with rationale=true shows
        // nothing and the next tap requests again.
        if (!granted && !shouldShowRationale) {
            showDialog = true
        }
    }

    val requestPermission: () -> Unit = {
        launcher.launch(Manifest.permission.RECORD_AUDIO)
    }

    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = { Text(stringResource(R.string.need_permission)) },
            text = { Text(stringResource(R.string.permission_denie)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDialog = false

                        // Permission permanently denied: only the app settings screen can grant it
                        if (!shouldShowRationale && permissionRequested) {
                            // The "package" URI carrying this app's package name makes the details
                            // screen open on this app, where the permission can be switched on by
                            // hand.
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", context.packageName, null)
                            intent.data = uri
                            context.startActivity(intent)
                        } else {
                            requestPermission()
                        }
                    }
                ) {
                    // The label tests the same condition as onClick, so the button text always
                    // matches the action the tap takes.
                    Text(stringResource(
                        if (!shouldShowRationale && permissionRequested)
                            R.string.go_to_settings_button
                        else
                            R.string.retry
                    ))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) { Text(stringResource(R.string.cancel_button)) }
            }
        )
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isRecording) {
            Text(
                text = stringResource(R.string.microphone_listen_prompt),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.width(8.dp))
        }

        // Red while recording overrides backgroundColor. Otherwise the caller's color is used, or
        // the theme's primary color when it is null.
        val bgColor = if (isRecording) Color.Red else backgroundColor ?: MaterialTheme.colorScheme.primary

        Box(
            modifier = Modifier
                .size(size)
                .clickable(enabled = enabled) {
                    // Permission is checked before any recorder call, so the tap that launches the
                    // request never starts recording. The user must tap again after granting.
                    if (!hasPermission) {
                        requestPermission()
                    } else if (!isRecording) {
                        recorder.startRecording()
                        isRecording = true
                    } else {
                        // Only a stop started by the user delivers a result. The stop in onDispose
                        // throws its returned string away.
                        val result = recorder.stopRecording()
                        isRecording = false
                        onResult(result)
                    }
                }
                .background(bgColor, shape = CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // With a null contentDescription the icon has no accessibility label.
            // fillMaxSize(0.6f) scales it to 60% of the circle.
            Icon(
                painter = painterResource(R.drawable.microphone),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(0.6f),
                tint = iconTint
            )
        }
    }
}

@Preview
@Composable
fun MicrophoneRecorderButtonPreview() {
    // The trailing empty lambda supplies onResult, and every other parameter keeps its default.
    MicrophoneRecorderButton() { }
}
