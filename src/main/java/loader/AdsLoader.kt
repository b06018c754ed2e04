/*
 * Registered on the Application, the tracker keeps two lists: activities between create and
 * destroy, and activities between start and stop. When the started list empties for a reason other
 * than a configuration change, inBackground is set. The next start then clears the flag and,
 * unless that activity's class is in noHotStart, starts GoHotActivity from it. Activities stay
 * referenced in aliveActivities until their destroy callback arrives.
 */
package loader

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdActivity
import com.fenbetia.explore.view.init.GoActivity
import com.fenbetia.explore.view.init.GoHotActivity
import com.fenbetia.explore.view.init.StartTransferAction

/**
 * The app-wide activity tracker. It knows which activities are alive, and when the app comes back
 * from the background it opens GoHotActivity over the returning screen, unless that screen is the
 * splash, GoHotActivity itself or an ad.
 */
class AdsLoader : Application.ActivityLifecycleCallbacks {
    private val aliveActivities = mutableListOf<Activity>()
    private val startedActivities = mutableListOf<Activity>()
    /**
     * Starts false, so the app's first launch never opens GoHotActivity.
     */
    private var inBackground = false

    /**
     * May run off the main thread; the callbacks then arrive on the main thread.
     */
    fun initialize(context: Context) {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    /**
     * True while an activity of exactly that class is created and not yet destroyed.
     */
    fun isActivityRegistered(cls: Class<*>): Boolean {
        // Matches the exact runtime class, so a subclass of cls does not count.
        return aliveActivities.any { it.javaClass == cls }
    }

    /**
     * True when the fragment's page is gone: the fragment is no longer added or is being removed,
     * or its activity is missing, finishing or destroyed.
     */
    fun isPageGone(fragment: Fragment): Boolean {
        val activity = fragment.activity
        return !fragment.isAdded || fragment.isRemoving || activity == null || activity.isFinishing || activity.isDestroyed
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        aliveActivities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // Example: A stops as the user leaves and the flag is set; on return A starts, finds no
        // started activity and the flag set, clears it and opens GoHotActivity over A.
        if (startedActivities.isEmpty() && inBackground) {
            inBackground = false
            if (activity.javaClass !in noHotStart) {
                activity.startActivity(Intent(activity, GoHotActivity::class.java))
            }
        }
        // Added after the check so that the returning activity is tested against an empty list.
        startedActivities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    /**
     * The app is in the background once its last started activity stops, unless it stops only to
     * be recreated for a configuration change.
     */
    override fun onActivityStopped(activity: Activity) {
        // remove() is false for an activity never counted as started, which leaves the flag as it
        // was; a rotated activity restarts at once, so no hot start follows.
        if (startedActivities.remove(activity) && startedActivities.isEmpty() && !activity.isChangingConfigurations) {
            inBackground = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        aliveActivities.remove(activity)
    }

    companion object {
        private val noHotStart = listOf(
            StartTransferAction::class.java,
            GoActivity::class.java,
            GoHotActivity::class.java,
            AdActivity::class.java
        )
    }
}
