/*
 * Renders one chat message, picked by its index in the lazy list, as a bubble wired to the speak
 * callback.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class CareAiItemContent(
    private val items: List<ChatMessage>,
    private val onSpeak: (ChatMessage) -> Unit
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val message = items[index]
        ChatBubble(message, onSpeak = onSpeak)
        // Every bubble is followed by a fixed 8 dp gap that separates consecutive messages.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
