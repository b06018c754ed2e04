package ex.explore.openvpn.core

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import ex.explore.openvpn.VpnProfile

/**
 * Stand-in for the OpenVPN module's profile store: keeps the imported profiles by name and saves
 * them as JSON in the app's SharedPreferences "VPNList" (the names under "profiles", each profile
 * under "profile-" + its name). Saved profiles are read back when the store is first made. The
 * context may be null (the app's instance before it is created): then nothing is read or saved.
 */
class ProfileManager private constructor() {

    private val profiles = LinkedHashMap<String, VpnProfile>()

    fun addProfile(profile: VpnProfile) {
        profiles[profile.mName] = profile
    }

    fun saveProfileList(context: Context?) {
        preferences(context)?.edit()?.putStringSet("profiles", HashSet(profiles.keys))?.apply()
    }

    companion object {
        private var instance: ProfileManager? = null

        private fun preferences(context: Context?): SharedPreferences? {
            return context?.getSharedPreferences("VPNList", Context.MODE_PRIVATE)
        }

        @Synchronized
        fun getInstance(context: Context?): ProfileManager {
            return instance ?: ProfileManager().also { pm ->
                val sp = preferences(context)
                for (name in sp?.getStringSet("profiles", null) ?: emptySet()) {
                    sp?.getString("profile-$name", null)?.let {
                        pm.profiles[name] = Gson().fromJson(it, VpnProfile::class.java)
                    }
                }
                instance = pm
            }
        }

        fun saveProfile(context: Context?, profile: VpnProfile) {
            preferences(context)?.edit()?.putString("profile-" + profile.mName, Gson().toJson(profile))?.apply()
        }
    }
}
