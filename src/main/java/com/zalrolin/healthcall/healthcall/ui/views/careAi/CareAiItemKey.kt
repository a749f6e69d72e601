/*
 * Maps a list index to the key computed from that item.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

class CareAiItemKey(val key: (ChatMessage) -> Any, val items: List<ChatMessage>) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
