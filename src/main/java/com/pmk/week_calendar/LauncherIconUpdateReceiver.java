/*
 * Keeps the launcher icon matched to the ISO week number. MainActivity.onCreate calls
 * updateLauncherIcon directly, and the weekly alarm calls it through onReceive. Each run switches
 * the icon and sets the next alarm, so the chain continues on its own.
 */
package com.pmk.week_calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.IconSupport;

import java.util.Calendar;
import java.util.Locale;

/**
 * Receives the weekly alarm that IconSupport.scheduleWeeklyIconUpdate sets, switches the launcher
 * icon to the current week and sets the next alarm.
 */
public class LauncherIconUpdateReceiver extends BroadcastReceiver {
    public static final String ACTION_UPDATE_LAUNCHER_ICON = "com.pmk.week_calendar.UPDATE_LAUNCHER_ICON";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_UPDATE_LAUNCHER_ICON.equals(intent.getAction())) {
            updateLauncherIcon(context);
        }
    }

    /** Requests the icon of today's ISO week, icon_1 to icon_53, and schedules the next update. */
    public static void updateLauncherIcon(Context context) {
        Calendar today = Calendar.getInstance(Locale.ROOT);
        // A Monday start with four minimal days gives ISO-8601 week numbers in the default time
        // zone, so a late-December day that falls in ISO week 1 maps to icon_1.
        today.setFirstDayOfWeek(Calendar.MONDAY);
        today.setMinimalDaysInFirstWeek(4);
        IconSupport.requestLauncherIconChange(context, "icon_" + today.get(Calendar.WEEK_OF_YEAR));
        IconSupport.scheduleWeeklyIconUpdate(context);
    }
}
