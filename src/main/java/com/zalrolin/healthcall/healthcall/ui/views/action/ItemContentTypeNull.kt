package com.zalrolin.healthcall.healthcall.ui.views.action

/**
 * Singleton : type de contenu par défaut (null) pour les items.
 */
object ItemContentTypeNull : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
