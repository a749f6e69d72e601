/*
 * Persists two settings in the private "healthcall" preferences file, the user as JSON and the
 * base address as text; nothing is read or written until init runs.
 */
package com.zalrolin.healthcall.healthcall.helpers

import android.content.Context
import android.content.SharedPreferences
import com.zalrolin.healthcall.healthcall.data.model.User
import kotlinx.serialization.json.Json

/** The app's stored settings: the signed-in user and the back end's base address. */
object SharedPreferenceHelper {
    private const val USER = "user"
    private const val BASE_URL = "base_url"
    /**
     * Null until init, so until then reads give null and writes are dropped.
     */
    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("healthcall", Context.MODE_PRIVATE)
    }

    var user: User?
        get() = preferences?.getString(USER, null)?.let { Json.decodeFromString<User>(it) }
        set(value) {
            // A null user puts null, which SharedPreferences treats as removing the key; apply
            // saves to disk in the background.
            preferences?.edit()?.putString(USER, value?.let { Json.encodeToString(it) })?.apply()
        }

    var baseUrl: String?
        get() = preferences?.getString(BASE_URL, null)
        set(value) {
            preferences?.edit()?.putString(BASE_URL, value)?.apply()
        }
}
