/*
 * Gives the stored user, read afresh from SharedPreferenceHelper on each access; null when none is
 * stored or before init.
 */
package com.zalrolin.healthcall.healthcall.data.managers

import com.zalrolin.healthcall.healthcall.data.model.User
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper

/** The signed-in user, as SharedPreferenceHelper keeps it. */
object UserManager {
    val user: User?
        get() = SharedPreferenceHelper.user
}
