/*
 * Small helpers for back-end colours, night-mode detection and duration text. parseColor throws
 * IllegalArgumentException for any string Android cannot parse.
 */
package com.zalrolin.healthcall.healthcall.utils

import android.content.Context
import android.content.res.Configuration
import androidx.compose.ui.graphics.Color

object AppUtils {
    /** A "#RRGGBB" (or "#AARRGGBB") colour of the back end. */
    fun parseColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))

    /**
     * Infix `and` binds tighter than `==`, so uiMode is masked before it is compared with
     * UI_MODE_NIGHT_YES.
     */
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

/** Minutes as French text: "5 min" under an hour, else "1 h 05". */
@Suppress("UNUSED_PARAMETER")
fun formatDuration(context: Context, minutes: Long): String =
    if (minutes < 60) "$minutes min" else String.format(java.util.Locale.FRANCE, "%d h %02d", minutes / 60, minutes % 60)
