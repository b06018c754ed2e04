/*
 * Opens a private SharedPreferences file by name, or gives null when no context is passed.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

class PreferencesProvider {
    fun getPreferences(name: String, context: Context?): SharedPreferences? =
        context?.getSharedPreferences(name, Context.MODE_PRIVATE)
}
