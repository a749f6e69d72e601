package com.zalrolin.healthcall.healthcall.ui.views.action

/**
 * Clé d'un item à partir de son index : `{ index -> key(items[index]) }`.
 * Implémente `(Int) -> Any?` directement.
 */
class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The index must be within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
