/*
 * Extends Robolectric's package manager shadow with one method, so every other lookup keeps
 * Robolectric's behaviour; the flags reach the int overload unchanged as long as they fit in an
 * int.
 */
package com.pmk.week_calendar;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric 4.18.1 does not shadow getActivityInfo with ComponentInfoFlags (API 33), which
 * IconSupport.applyPendingLauncherIconChange calls through ApiCompat: this hands it to the int
 * flags lookup that Robolectric does shadow.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowComponentInfoFlags extends ShadowApplicationPackageManager {
    /**
     * minSdk = 33 makes Robolectric use this only on SDK 33 and above, where the
     * ComponentInfoFlags overload exists.
     */
    @Implementation(minSdk = 33)
    protected ActivityInfo getActivityInfo(ComponentName component, PackageManager.ComponentInfoFlags flags)
            throws PackageManager.NameNotFoundException {
        return getActivityInfo(component, (int) flags.getValue());
    }
}
