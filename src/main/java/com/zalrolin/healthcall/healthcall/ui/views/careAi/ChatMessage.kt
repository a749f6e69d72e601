/*
 * Chat message model: text or image content, who sent it, and a display timestamp.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

import android.net.Uri

data class ChatMessage(val content: ChatContent, val sentByUser: Boolean, val timestamp: String)

sealed class ChatContent {
    data class TextMessage(val text: String) : ChatContent()
    data class ImageMessage(val uri: Uri) : ChatContent()
}
