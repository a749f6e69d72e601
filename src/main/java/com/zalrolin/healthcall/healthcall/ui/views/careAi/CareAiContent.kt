/*
 * Renders the Care AI chat screen as a stateless composable: messages, input text, loading,
 * recording and recorder-visibility state all arrive as parameters, and every user action is
 * reported back through callbacks. Only the audio recorder controller lives here, remembered
 * across recompositions and shared by the recorder popup and RecorderBridge. An effect keyed on
 * showRecorder registers the controller's stop function with the bridge while the popup is shown,
 * and clears both when it hides or the screen leaves composition. The layout stacks a header, a
 * question counter with a new-conversation button, a bottom-anchored message list, and an input
 * row that the recorder popup overlays. A preview feeds the screen sample text and image messages.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import com.zalrolin.healthcall.healthcall.ui.components.HeaderWithProfile
import com.zalrolin.healthcall.healthcall.utils.RecorderBridge

/**
 * Callers must run on this API level or higher; the preview below carries the same annotation
 * because it calls this function.
 */
@RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
@Composable
fun CareAiContent(
    messages: List<ChatMessage>,
    inputText: String,
    isLoading: Boolean,
    isRecording: Boolean,
    remainingQuestions: Int,
    flag: Boolean,
    showRecorder: Boolean,
    onInputTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onStartRecording: () -> Unit,
    onRecorderResult: (String) -> Unit,
    onRecorderCancel: () -> Unit,
    onStartNewConversation: () -> Unit,
    onProfileClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onSpeak: (String) -> Unit,
) {
    // Remembered, so one controller instance survives recompositions; the bridge lambda and the
    // popup both act on this same instance.
    val controller = remember { AudioRecorderController() }

    // Keyed on showRecorder, so the block reruns on every change of that flag and also once on
    // first composition; a screen that starts with the recorder hidden therefore clears the bridge
    // and controller right away.
    LaunchedEffect(showRecorder) {
        // The registered lambda captures the remembered controller, so a later stop request
        // through the bridge reaches the controller the popup is using.
        if (showRecorder) {
            // Register the stop function when the recorder UI appears
            RecorderBridge.setStopAndDumpWav { onWav, onError ->
                controller.stop(onWav, onError)
            }
        } else {
            // Always unregister when it hides
            RecorderBridge.clear()
            // Resets the controller along with the bridge, so the next time the popup opens it
            // works with a cleared controller.
            controller.clear()
        }
    }
    // Leaving the screen with the recorder shown unregisters and resets as hiding it does.
    DisposableEffect(Unit) {
        // With Unit as the key, this effect is set up once, and its dispose block runs only when
        // the screen leaves composition.
        onDispose {
            RecorderBridge.clear()
            controller.clear()
        }
    }

    Scaffold(
        topBar = {
            HeaderWithProfile(
                title = stringResource(R.string.care_ai_title),
                onProfileClick = onProfileClick,
                onSettingsClick = onSettingsClick
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .padding(paddingValues)
        ) {
            // 1. New Conversation and Remaining questions at the top
            Row(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background.copy(alpha = 0.45f)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The question label and its count sit in an inner row so they stay together on
                // the left of the bar.
                Row(
                    modifier = Modifier
                        .padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.questions_remaining),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The leading space separates the number from the label; with
                    // remainingQuestions = 7 this shows " 7" in the primary colour.
                    Text(
                        text = " $remainingQuestions",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // fillMaxWidth takes the width left after the counter row, and End arrangement
                // then pushes the new-conversation button to the right edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 0.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Calls onStartNewConversation directly; resetting the messages and the
                    // counter is left to the caller.
                    TextButton(
                        onClick = onStartNewConversation,
                        content = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Default.Refresh,
                                    contentDescription = stringResource(R.string.new_conversation),
                                    tint = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.padding(end = 8.dp)
                                )
                                Text(
                                    text = stringResource(R.string.new_conversation),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.titleSmall
                                )
                            }
                        }
                    )
                }
            }
            // 2. Conversation list (weight 1f)
            LazyColumn(
                reverseLayout = true,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 0.dp, bottom = 16.dp)
            ) {
                // asReversed gives a reversed view of the list, and reverseLayout draws item 0 at
                // the bottom; for messages [a, b, c] the list shows a, b, c from top to bottom,
                // with the newest message c at the bottom edge.
                items(items = messages.asReversed()) { message ->
                    when (val content = message.content) {
                        is ChatContent.TextMessage -> {
                            // Only text bubbles get onSpeak, so image messages offer no speech
                            // action.
                            MessageBubble(
                                sentByUser = message.sentByUser,
                                text = content.text,
                                timestamp = message.timestamp,
                                onSpeak = onSpeak
                            )
                        }

                        is ChatContent.ImageMessage -> {
                            // Image bubbles show the message's Uri with its sender and timestamp.
                            ImageMessageBubble(
                                sentByUser = message.sentByUser,
                                imageUri = content.uri,
                                timestamp = message.timestamp
                            )
                        }
                    }
                }
            }
            // 3. Input row (mic, text field, send)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background.copy(alpha = 0.45f))
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The button background turns red while isRecording is true, and the mic tint
                    // switches to white so it stays visible on the red.
                    IconButton(
                        onClick = onStartRecording,
                        modifier = Modifier
                            .background(
                                if (isRecording) Color.Red else MaterialTheme.colorScheme.background,
                                shape = CircleShape
                            )
                            .size(42.dp)
                    ) {
                        Icon(
                            Icons.Rounded.Mic,
                            contentDescription = "Record Voice",
                            tint = if (isRecording) Color.White else MaterialTheme.colorScheme.onSurface
                        )
                    }
                    // Fixed 8 dp gaps on both sides of the field; the field's weight(1f) takes all
                    // the remaining width between the two buttons.
                    Spacer(modifier = Modifier.width(8.dp))
                    // Disabled while isLoading, so no new text can be typed while a reply is
                    // pending; each keystroke goes to onInputTextChange, and the field only shows
                    // what the caller passes back in inputText.
                    TextField(
                        value = inputText,
                        onValueChange = onInputTextChange,
                        placeholder = { Text("Type a message") },
                        modifier = Modifier
                            .weight(1f)
                            .background(
                                color = MaterialTheme.colorScheme.surface,
                                shape = RoundedCornerShape(16.dp)
                            ),
                        enabled = !isLoading,
                        shape = RoundedCornerShape(16.dp),
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = MaterialTheme.colorScheme.onSurface,
                            unfocusedTextColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                            disabledTextColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                            focusedContainerColor = MaterialTheme.colorScheme.background,
                            unfocusedContainerColor = MaterialTheme.colorScheme.background,
                            disabledContainerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            disabledIndicatorColor = Color.Transparent,
                            cursorColor = MaterialTheme.colorScheme.primary
                        )
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Disabled under the same isLoading condition as the text field, with the
                    // background and tint dimmed to match.
                    IconButton(
                        onClick = onSend,
                        enabled = !isLoading,
                        modifier = Modifier
                            .background(
                                if (!isLoading) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                                shape = CircleShape
                            )
                            .size(48.dp)
                    ) {
                        Icon(
                            Icons.AutoMirrored.Rounded.Send,
                            contentDescription = stringResource(R.string.send),
                            tint = if (!isLoading) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface.copy(
                                alpha = 0.5f
                            )
                        )
                    }
                }
                // The popup is added after the input row inside the Box, so it is drawn on top of
                // that row rather than pushing it down.
                if (showRecorder) {
                    // The popup receives the same remembered controller that the bridge
                    // registration uses; its result string is passed unchanged to
                    // onRecorderResult, and cancelling calls onRecorderCancel.
                    AudioRecorderPopup(
                        controller = controller,
                        onTranscribed = { base64 -> onRecorderResult(base64) },
                        onCanceled = { onRecorderCancel() }
                    )
                }
            }
        }
    }
}

/**
 * Preview only; it shows the screen with sample data and no-op callbacks.
 */
@RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
@Preview(showBackground = true)
@Composable
fun CareAiScreenPreview() {
    val context = LocalContext.current
    // Initialize SharedPreferenceHelper here for preview
    SharedPreferenceHelper.init(context)

    // Parsed into a Uri for the image message in the sample list.
    val demoImageUrl = "https://picsum.photos/400"

    // Two text messages, one from each side, plus one image message, so both branches of the
    // message when-expression get rendered.
    val messages = listOf(
        ChatMessage(
            ChatContent.TextMessage("Hello from the user!"),
            sentByUser = true,
            timestamp = "11:45"
        ),
        ChatMessage(
            ChatContent.TextMessage("Hello from the assistant!"),
            sentByUser = false,
            timestamp = "11:46"
        ),
        ChatMessage(
            ChatContent.ImageMessage(Uri.parse(demoImageUrl)),
            sentByUser = true,
            timestamp = "11:47"
        )
    )

    // showRecorder is false, so the popup is absent and the effect only clears the bridge and
    // controller on first composition; every callback is a no-op.
    CareAiContent(
        messages = messages,
        inputText = "",
        isLoading = false,
        isRecording = false,
        remainingQuestions = 7,
        flag = false,
        showRecorder = false,
        onInputTextChange = {},
        onSend = {},
        onStartRecording = {},
        onRecorderResult = {},
        onRecorderCancel = {},
        onStartNewConversation = {},
        onProfileClick = {},
        onSettingsClick = {},
        onSpeak = {},
    )
}
