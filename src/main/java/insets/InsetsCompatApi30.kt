/*
 * Reads the insets from the window manager's current metrics. The service lookup is asserted
 * non-null, so a missing service throws.
 */
package insets

import android.app.Activity
import android.view.WindowInsets
import android.view.WindowManager

object InsetsCompatApi30 {
    /** The activity window's current insets (API 30). */
    @JvmStatic
    fun currentWindowInsets(activity: Activity): WindowInsets =
        activity.getSystemService(WindowManager::class.java)!!.currentWindowMetrics.windowInsets
}
