/*
 * Keeps MainApplication.currentActivity on the foreground activity. Created, started and resumed
 * store the activity, pausing clears it, and the remaining callbacks leave it alone.
 */
package com.obrevan.hello

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            MainApplication.currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        MainApplication.currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        MainApplication.currentActivity = activity
    }

    /**
     * Clears on any pause without checking which activity paused, so the reference is null until
     * the next start or resume.
     */
    override fun onActivityPaused(activity: Activity) {
        MainApplication.currentActivity = null
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
