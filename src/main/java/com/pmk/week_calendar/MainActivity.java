/*
 * Creates a Flutter engine, registers one method channel and brings the launcher icon up to date
 * at start. Calendar calls become Function0 tasks that run on their own named threads and post
 * their reply through runOnUiThread; isSyncAppInstalled and unknown methods are answered at once.
 * The public helpers below read or change the calendar provider, or compute rule, range and
 * duration values, and they throw instead of replying.
 */
package com.pmk.week_calendar;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;

import app.launcher.IconSupport;
import calendar.ApiCompat;
import calendar.DeleteEventTask;
import calendar.EventDetails;
import calendar.InsertEventTask;
import calendar.ListCalendarsTask;
import calendar.ListEventsTask;
import calendar.UpdateEventTask;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import support.ValuePair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's start. It runs the Flutter front end and answers its calendar calls on one method
 * channel.
 */
public class MainActivity extends Activity {
    /**
     * AppStart sends its calls on this same name, and the handler registered in onCreate answers
     * only this channel.
     */
    public static final String CHANNEL = "com.pmk.week_calendar/calendar";
    /**
     * One day of 24 hours. This is exact in UTC, the zone every all-day computation below uses.
     */
    private static final long DAY_MILLIS = 86400000L;

    public FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        IconSupport.registerGeneratedPlugins(flutterEngine);
        IconSupport.updateDisplayMetrics(this, flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler(this::onMethodCall);
        // Runs last, so each start sets the icon for today and schedules the next weekly alarm.
        LauncherIconUpdateReceiver.updateLauncherIcon(this);
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Function0<Unit> task;
        // Every case either assigns task and breaks, or replies and returns, so task is always set
        // when control reaches startThread.
        switch (call.method) {
            case "listCalendars":
                task = new ListCalendarsTask(this, result);
                break;
            case "listEvents":
                task = new ListEventsTask(this, longArgument(call, "begin"), longArgument(call, "end"), result);
                break;
            case "insertEvent":
                // Boolean.TRUE.equals treats a missing or null allDay as false instead of failing
                // on unboxing.
                task = new InsertEventTask(Boolean.TRUE.equals(call.argument("allDay")), this,
                        longArgument(call, "begin"), longArgument(call, "end"),
                        intArgument(call, "reminder1"), intArgument(call, "reminder2"),
                        longArgument(call, "calendarId"), call.argument("title"),
                        call.argument("location"), call.argument("description"),
                        call.argument("rrule"), result);
                break;
            case "updateEvent":
                task = new UpdateEventTask(longArgument(call, "eventId"), Boolean.TRUE.equals(call.argument("allDay")),
                        this, longArgument(call, "begin"), longArgument(call, "end"),
                        intArgument(call, "reminder1"), intArgument(call, "reminder2"),
                        longArgument(call, "calendarId"), call.argument("title"),
                        call.argument("location"), call.argument("description"),
                        call.argument("rrule"), result);
                break;
            case "deleteEvent":
                task = new DeleteEventTask(longArgument(call, "eventId"), this, call.argument("scope"),
                        longArgument(call, "originalBegin"), longArgument(call, "begin"),
                        longArgument(call, "end"), Boolean.TRUE.equals(call.argument("allDay")), result);
                break;
            case "isSyncAppInstalled":
                result.success(isSyncAppInstalled());
                return;
            default:
                result.notImplemented();
                return;
        }
        // Each call gets its own thread named after the method, for example calendar-listEvents,
        // so the main thread never waits on the provider.
        IconSupport.startThread("calendar-" + call.method, task);
    }

    /** Numbers may arrive as Integer or Long; a missing value is null. */
    private static Long longArgument(MethodCall call, String key) {
        Number value = call.argument(key);
        return value == null ? null : value.longValue();
    }

    private static Integer intArgument(MethodCall call, String key) {
        Number value = call.argument(key);
        return value == null ? null : value.intValue();
    }

    private boolean isSyncAppInstalled() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                ApiCompat.getPackageInfo(getPackageManager(), ApiCompat.packageInfoFlags());
            } else {
                getPackageManager().getPackageInfo("at.bitfire.davdroid", 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The event's rule, time zone and start, or null when there is no such event. */
    public EventDetails queryEventDetails(Long eventId) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        String[] projection = {"rrule", "eventTimezone", "dtstart"};
        // Try-with-resources skips close for a null cursor, so the null check inside is enough.
        // Only the first row is read.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new EventDetails(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
        }
    }

    public void deleteEvent(Uri eventUri) {
        // A count of zero means nothing matched, and throwing turns that silent no-op into an
        // exception for the caller.
        if (getContentResolver().delete(eventUri, null, null) <= 0) {
            throw new IllegalStateException("Calendar provider did not delete the event.");
        }
    }

    /** Cancels one occurrence of a recurring event by inserting a cancelled exception for it. */
    public void cancelOccurrence(long originalBegin, long eventId, long begin, long end, boolean allDay, String timeZone) {
        ContentValues values = new ContentValues();
        // originalInstanceTime names the cancelled occurrence in the same milliseconds as an
        // Instances begin, while begin and end give the exception row's own times.
        values.put("originalInstanceTime", originalBegin);
        values.put("eventStatus", CalendarContract.Events.STATUS_CANCELED);
        values.put("dtstart", begin);
        values.put("dtend", end);
        values.put("allDay", allDay ? 1 : 0);
        values.put("eventTimezone", timeZone);
        Uri exceptionUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_EXCEPTION_URI, eventId);
        if (getContentResolver().insert(exceptionUri, values) == null) {
            throw new IllegalStateException("Calendar provider did not cancel the occurrence.");
        }
    }

    /**
     * Drops COUNT and UNTIL from the rule and ends it just before begin: timed rules one second
     * before, in UTC, all-day rules on the UTC day before.
     */
    public static String limitRule(String rrule, Long begin, boolean allDay) {
        StringBuilder rule = new StringBuilder();
        for (String part : rrule.split(";")) {
            // Empty parts from a trailing or doubled semicolon are dropped. For
            // FREQ=WEEKLY;COUNT=10;BYDAY=MO the kept text is FREQ=WEEKLY;BYDAY=MO; and UNTIL is
            // appended after it.
            if (!part.isEmpty() && !part.startsWith("COUNT=") && !part.startsWith("UNTIL=")) {
                rule.append(part).append(';');
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(allDay ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A timed begin at 09:00:00 UTC yields an UNTIL ending in T085959Z, and an all-day begin
        // at a UTC midnight yields the previous date. begin is unboxed here, so it must not be
        // null.
        return rule + "UNTIL=" + format.format(new Date(begin - (allDay ? DAY_MILLIS : 1000L)));
    }

    /**
     * UTC midnights of the local dates that begin and end fall on. The end is exclusive: the day
     * after end's date unless end is exactly local midnight, and at least one day after the start.
     */
    public static ValuePair toAllDayRange(Long begin, Long end) {
        Calendar local = Calendar.getInstance();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeroes the time fields, so each set below yields exactly a UTC midnight.
        utc.clear();
        local.setTimeInMillis(begin);
        // Only the local date carries over. A begin at 23:30 local time in a zone east of UTC
        // still maps to that local date.
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        long start = utc.getTimeInMillis();
        local.setTimeInMillis(end);
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        // With begin at 09:00 and end at 10:00 on local day D, end is not midnight, so the range
        // runs from D to D+1 at UTC midnight.
        if (local.get(Calendar.HOUR_OF_DAY) != 0 || local.get(Calendar.MINUTE) != 0
                || local.get(Calendar.SECOND) != 0 || local.get(Calendar.MILLISECOND) != 0) {
            utc.add(Calendar.DAY_OF_MONTH, 1);
        }
        // An end at local midnight of D+1 stays D+1. An end equal to a midnight begin would give
        // an empty range, which max widens to one day.
        return new ValuePair(start, Math.max(utc.getTimeInMillis(), start + DAY_MILLIS));
    }

    /** RFC 5545 duration as the calendar provider stores it: whole days, at least one, or seconds. */
    public static String formatDuration(long millis, boolean allDay) {
        if (allDay) {
            // Rounds up to whole days: 36 hours gives P2D, and zero or any span up to one day
            // gives P1D.
            return "P" + Math.max(1L, (millis + DAY_MILLIS - 1) / DAY_MILLIS) + "D";
        }
        // Drops leftover milliseconds: 90 minutes gives P5400S, and 1500 ms gives P1S.
        return "P" + millis / 1000L + "S";
    }
}
