/*
 * Maps a list index to the content type computed for that item.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

class CareAiItemType(val contentType: (ChatMessage) -> Any?, val items: List<ChatMessage>) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
