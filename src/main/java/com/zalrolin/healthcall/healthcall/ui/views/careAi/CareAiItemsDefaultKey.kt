/*
 * A key function that returns null for any item it receives.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

object CareAiItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
