/*
 * Checks how IconSupport moves the launcher icon among the manifest's activity aliases, DEFAULT
 * and icon_1 to icon_53, by reading each alias's enabled setting from the package manager. A
 * change is either applied at once or, while the static deferLauncherIconChange is set, stored in
 * the week_calendar_settings preferences until applyPendingLauncherIconChange runs. The weekly
 * path is also driven end to end: the alarm is scheduled, fired through Robolectric, and its
 * receiver run on the main looper.
 */
package com.pmk.week_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.launcher.IconSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The launcher icon jobs on the package's own aliases from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LauncherIconTest {
    private static final String PACKAGE = "com.pmk.week_calendar";

    private final Application context = RuntimeEnvironment.getApplication();
    private final PackageManager packageManager = context.getPackageManager();

    /**
     * deferLauncherIconChange is static, so if it stayed set, later tests, MainActivityTest
     * included, would store icon changes instead of applying them.
     */
    @After
    public void applyAtOnce() {
        IconSupport.deferLauncherIconChange = false;
    }

    /** The aliases whose setting is explicitly enabled. */
    static List<String> enabledAliases(PackageManager packageManager) {
        // Counts only an explicit ENABLED state, so an alias still at
        // COMPONENT_ENABLED_STATE_DEFAULT, as DEFAULT is before any change, is left out even when
        // the manifest enables it. The loop runs to 53 because an ISO year can have 53 weeks.
        List<String> names = new ArrayList<>();
        names.add("DEFAULT");
        for (int week = 1; week <= 53; week++) {
            names.add("icon_" + week);
        }
        names.removeIf(name -> packageManager.getComponentEnabledSetting(new ComponentName(PACKAGE, PACKAGE + "." + name))
                != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        return names;
    }

    static String currentWeekAlias() {
        // ISO week number of today in the default zone; this is the alias that the weekly update
        // and app start are expected to enable.
        return "icon_" + LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    @Test
    public void requestEnablesOnlyTheRequestedAliasOrStoresItWhenDeferred() {
        SharedPreferences settings = context.getSharedPreferences("week_calendar_settings", Context.MODE_PRIVATE);
        // Requesting an alias enables it and explicitly disables DEFAULT. Nothing is written to
        // the pending keys when the change is not deferred.
        IconSupport.requestLauncherIconChange(context, "icon_7");
        assertEquals(List.of("icon_7"), enabledAliases(packageManager));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                packageManager.getComponentEnabledSetting(new ComponentName(PACKAGE, PACKAGE + ".DEFAULT")));
        assertFalse(settings.contains("pendingLauncherIconChange"));
        assertFalse(settings.contains("pendingLauncherIconName"));

        // null goes back to DEFAULT as the only enabled alias.
        IconSupport.requestLauncherIconChange(context, null);
        assertEquals(List.of("DEFAULT"), enabledAliases(packageManager));

        IconSupport.deferLauncherIconChange = true;
        // While deferred, the aliases stay as they were and only the pending flag and name are
        // written; applyPendingLauncherIconChange later carries the change out.
        IconSupport.requestLauncherIconChange(context, "icon_9");
        assertEquals(List.of("DEFAULT"), enabledAliases(packageManager));
        assertTrue(settings.getBoolean("pendingLauncherIconChange", false));
        assertEquals("icon_9", settings.getString("pendingLauncherIconName", null));
        IconSupport.applyPendingLauncherIconChange(context);
        assertEquals(List.of("icon_9"), enabledAliases(packageManager));
    }

    @Test
    public void weeklyAlarmAtNextMondaySwitchesToTheCurrentWeekAndSetsTheNextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        // The alarm must be RTC_WAKEUP at local midnight starting a Monday, strictly after now and
        // at most seven days ahead.
        IconSupport.scheduleWeeklyIconUpdate(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.MONDAY, trigger.get(Calendar.DAY_OF_WEEK));
        // The sum is zero only when hour, minute and second are all zero, since none of them can
        // be negative.
        assertEquals(0, trigger.get(Calendar.HOUR_OF_DAY) + trigger.get(Calendar.MINUTE) + trigger.get(Calendar.SECOND));
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 7 * 86400000L);

        // Idling the main looper runs the receiver for the fired intent. It enables this week's
        // alias and schedules one alarm at the same trigger time, because the clock has not moved
        // past that Monday.
        alarms.fireAlarm(alarm);
        shadowOf(context.getMainLooper()).idle();
        assertEquals(List.of(currentWeekAlias()), enabledAliases(packageManager));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(alarm.triggerAtTime, alarms.getNextScheduledAlarm().triggerAtTime);

        // An intent with any other action leaves no alarm scheduled.
        new LauncherIconUpdateReceiver().onReceive(context, new Intent("other"));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dynamicIconPreferenceSwitchesTheEnabledAlias() {
        // Before any change, DEFAULT reports enabled from its manifest state and icon_5 does not.
        assertTrue(IconSupport.isComponentEnabled(context, packageManager, PACKAGE, PACKAGE + ".DEFAULT"));
        assertFalse(IconSupport.isComponentEnabled(context, packageManager, PACKAGE, PACKAGE + ".icon_5"));
        SharedPreferences icons = context.getSharedPreferences("flutter_dynamic_icon_plus", Context.MODE_PRIVATE);
        icons.edit().putString("app_icon", "").commit();
        IconSupport.changeAppIcon(context, packageManager, PACKAGE);
        // After this change enabledAliases is empty, since it counts only explicit states, yet
        // getEnabledAlias still names DEFAULT.
        assertEquals(List.of(), enabledAliases(packageManager));
        assertEquals(PACKAGE + ".DEFAULT", IconSupport.getEnabledAlias(context).name);

        icons.edit().putString("app_icon", PACKAGE + ".icon_5").commit();
        IconSupport.changeAppIcon(context, packageManager, PACKAGE);
        assertEquals(PACKAGE + ".icon_5", IconSupport.getEnabledAlias(context).name);
        assertEquals(List.of("icon_5"), enabledAliases(packageManager));
    }
}
