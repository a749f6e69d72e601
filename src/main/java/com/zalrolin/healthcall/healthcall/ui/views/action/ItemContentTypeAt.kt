package com.zalrolin.healthcall.healthcall.ui.views.action

/**
 * Type de contenu d'un item à partir de son index : `{ index -> contentType(items[index]) }`.
 */
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The index must be within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
