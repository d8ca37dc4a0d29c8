/*
 * Drives MainActivity's calendar jobs the way the front end does: each test builds the activity,
 * sends a method name and an argument map through AppStart.call, and checks the Reply's value,
 * code or text. Stored rows are also read straight from the CalendarContract tables through the
 * activity's ContentResolver. That way, what is kept (rrule, duration, dtend, reminder rows) is
 * checked as well as what listEvents reports. Every time is a millisecond offset from MONDAY. The
 * default zone is forced to UTC for each test and put back after it.
 */
package com.pmk.week_calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.ValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The calendar jobs as the front end calls them over MainActivity's channel. */
@RunWith(RobolectricTestRunner.class)
public class CalendarChannelTest {
    /**
     * HOUR and DAY are plain millisecond spans. With the zone at UTC, MONDAY plus whole multiples
     * of DAY lands on each following midnight, which the all-day and weekly expectations below
     * rely on.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 86400000L;
    /** Monday 2026-12-21 00:00 UTC. */
    private static final long MONDAY = 1797811200000L;

    /**
     * Taken when JUnit creates the test instance, before start switches the zone, so restoreZone
     * can put back whatever zone the JVM had. Without it, UTC, or Auckland from the last test,
     * would leak into other test classes.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private MainActivity activity;

    @Before
    public void start() {
        // The zone is set before the activity is built, so anything it works out about local days
        // during setup already sees UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppStart.installCalendar();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Pairs up an alternating key, value list. Each even index must hold a String key, an
     * odd-length list runs off the end with ArrayIndexOutOfBoundsException, and a repeated key
     * keeps its last value: arguments("a", 1, "a", 2) gives {a=2}.
     */
    private static Map<String, Object> arguments(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    private AppStart.Reply call(String method, Object... keysAndValues) throws InterruptedException {
        return AppStart.call(activity, method, arguments(keysAndValues));
    }

    /** Inserts an event in calendar 1 with the given arguments added and returns its id. */
    private long insert(Object... keysAndValues) throws InterruptedException {
        // The defaults go in first and the caller's pairs are put over them, so insert("title",
        // "Single", ...) replaces the title but keeps calendar 1 and the empty location and
        // description. The reply carries the new id as a String, hence the parse.
        Map<String, Object> event = arguments("calendarId", 1, "title", "Event", "location", "", "description", "");
        event.putAll(arguments(keysAndValues));
        return Long.parseLong((String) AppStart.call(activity, "insertEvent", event).value);
    }

    private List<Map<String, Object>> listWeek() throws InterruptedException {
        // Asks for the seven days from MONDAY; the reply's value is one map per listed occurrence.
        return (List<Map<String, Object>>) call("listEvents", "begin", MONDAY, "end", MONDAY + 7 * DAY).value;
    }

    /**
     * Gathers one key across the rows in order, with null where a row lacks it, so the order and
     * count of occurrences are compared in a single assertion.
     */
    private static List<Object> column(List<Map<String, Object>> rows, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            values.add(row.get(key));
        }
        return values;
    }

    /**
     * Reads one column of the rows that match selection, with id bound as the only argument. Every
     * value goes through getString, so numbers compare as strings (a reminder of 10 reads "10").
     * SQL NULL is kept as null, which is how the tests see that dtend, rrule or duration were left
     * empty.
     */
    private List<Object> query(android.net.Uri uri, String column, String selection, long id) {
        List<Object> values = new ArrayList<>();
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, new String[]{String.valueOf(id)}, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        }
        return values;
    }

    private List<Object> eventColumn(long eventId, String column) {
        return query(CalendarContract.Events.CONTENT_URI, column, "_id = ?", eventId);
    }

    private List<Object> reminders(long eventId) {
        return query(CalendarContract.Reminders.CONTENT_URI, "minutes", "event_id = ?", eventId);
    }

    @Test
    public void listCalendarsRepliesTheSeededCalendars() throws Exception {
        List<Map<String, Object>> calendars = (List<Map<String, Object>>) call("listCalendars").value;
        // Ids come back as Long values in the order 1, 2, while the second calendar's color
        // compares as a boxed int.
        assertEquals(List.of("Personal", "Work"), column(calendars, "name"));
        assertEquals(List.of(1L, 2L), column(calendars, "id"));
        assertEquals(0xFFE91E63, calendars.get(1).get("color"));
    }

    @Test
    public void listEventsGivesEachOccurrenceOfTheWeek() throws Exception {
        // Three events fill the week: a single one with a 15-minute reminder, a weekly one at noon
        // on Monday, Wednesday and Friday, and an all-day one given timed bounds on Tuesday.
        insert("title", "Single", "begin", MONDAY + 9 * HOUR, "end", MONDAY + 10 * HOUR, "reminder1", 15);
        insert("title", "Weekly", "begin", MONDAY + 12 * HOUR, "end", MONDAY + 13 * HOUR, "rrule", "FREQ=WEEKLY;BYDAY=MO,WE,FR");
        insert("title", "AllDay", "begin", MONDAY + DAY + 8 * HOUR, "end", MONDAY + DAY + 9 * HOUR, "allDay", true);
        List<Map<String, Object>> events = listWeek();
        // Rows are ordered by begin across events, not grouped by event, so Monday's noon Weekly
        // comes before Tuesday's AllDay and the later Weekly occurrences.
        assertEquals(List.of("Single", "Weekly", "AllDay", "Weekly", "Weekly"), column(events, "title"));
        // AllDay is listed at MONDAY + DAY rather than at its given 08:00, so its begin moves to
        // the start of its UTC day. Each Weekly occurrence keeps the first one's noon hour.
        assertEquals(List.of(MONDAY + 9 * HOUR, MONDAY + 12 * HOUR, MONDAY + DAY, MONDAY + 2 * DAY + 12 * HOUR,
                MONDAY + 4 * DAY + 12 * HOUR), column(events, "begin"));
        // Each occurrence has its own end: Friday's noon occurrence ends at 13:00 that Friday.
        assertEquals(MONDAY + 4 * DAY + 13 * HOUR, events.get(4).get("end"));
        assertEquals(List.of(false, false, true, false, false), column(events, "allDay"));
        // Reminders are listed per row as a list of minutes, here the one reminder1 gave at
        // insert.
        assertEquals(List.of(15), events.get(0).get("reminders"));
    }

    @Test
    public void insertKeepsOneReminderOfEachValueAndStoresARuleWithoutEnd() throws Exception {
        // Two reminder arguments with the same minutes store only one Reminders row.
        long single = insert("begin", MONDAY, "end", MONDAY + HOUR, "reminder1", 10, "reminder2", 10);
        assertEquals(List.of("10"), reminders(single));
        // 90 * 60000 ms is 5400 s, so this recurring event stores the rule as given, COUNT
        // included, with duration P5400S and dtend left NULL.
        long recurring = insert("begin", MONDAY, "end", MONDAY + 90 * 60000L, "rrule", "FREQ=DAILY;COUNT=3");
        assertEquals(List.of("FREQ=DAILY;COUNT=3"), eventColumn(recurring, "rrule"));
        assertEquals(List.of("P5400S"), eventColumn(recurring, "duration"));
        assertEquals(Collections.singletonList(null), eventColumn(recurring, "dtend"));
    }

    @Test
    public void updateReplacesRemindersAndTurnsARecurringEventSingle() throws Exception {
        // Starts as a daily series with one reminder, then is updated with no rrule, a new
        // calendar, a new day and a different reminder.
        long id = insert("begin", MONDAY, "end", MONDAY + HOUR, "rrule", "FREQ=DAILY", "reminder1", 10);
        AppStart.Reply reply = call("updateEvent", "eventId", id, "calendarId", 2, "title", "Moved", "location", "Hall",
                "description", "", "begin", MONDAY + DAY, "end", MONDAY + DAY + HOUR, "reminder1", 30);
        assertEquals(true, reply.value);
        // The old reminder of 10 is gone rather than kept beside 30, so update replaces the
        // reminder rows instead of adding to them.
        assertEquals(List.of("30"), reminders(id));
        // Dropping the rule clears rrule and duration and stores dtend, the reverse of the
        // recurring insert above.
        assertEquals(Collections.singletonList(null), eventColumn(id, "rrule"));
        assertEquals(Collections.singletonList(null), eventColumn(id, "duration"));
        assertEquals(List.of(String.valueOf(MONDAY + DAY + HOUR)), eventColumn(id, "dtend"));
        // A single title in the week shows the daily series is gone; still recurring, it would
        // show on every remaining day.
        assertEquals(List.of("Moved"), column(listWeek(), "title"));
    }

    @Test
    public void deleteRemovesOneOccurrenceTheFutureOrTheWholeEvent() throws Exception {
        // COUNT=5 from Monday 09:00 gives one occurrence each day from Monday to Friday.
        long id = insert("begin", MONDAY + 9 * HOUR, "end", MONDAY + 10 * HOUR, "rrule", "FREQ=DAILY;COUNT=5");
        long tuesday = MONDAY + DAY + 9 * HOUR;
        // thisOnly uses originalBegin to pick the occurrence, so only Tuesday's disappears.
        assertEquals(true, call("deleteEvent", "eventId", id, "scope", "thisOnly", "originalBegin", tuesday,
                "begin", tuesday, "end", tuesday + HOUR).value);
        assertEquals(List.of(MONDAY + 9 * HOUR, MONDAY + 2 * DAY + 9 * HOUR, MONDAY + 3 * DAY + 9 * HOUR,
                MONDAY + 4 * DAY + 9 * HOUR), column(listWeek(), "begin"));
        // future, given Thursday's begin, drops Thursday and Friday but keeps the earlier
        // occurrences of the same event.
        assertEquals(true, call("deleteEvent", "eventId", id, "scope", "future", "begin", MONDAY + 3 * DAY + 9 * HOUR).value);
        assertEquals(List.of(MONDAY + 9 * HOUR, MONDAY + 2 * DAY + 9 * HOUR), column(listWeek(), "begin"));
        // all removes the event itself, so the week lists nothing.
        assertEquals(true, call("deleteEvent", "eventId", id, "scope", "all").value);
        assertEquals(List.of(), listWeek());
    }

    @Test
    public void syncAppCheckFollowsTheInstalledPackages() throws Exception {
        // The answer follows the package manager: false until a package with the name the check
        // looks for is installed through the Robolectric shadow.
        assertEquals(false, call("isSyncAppInstalled").value);
        PackageInfo syncApp = new PackageInfo();
        syncApp.packageName = "at.bitfire.davdroid";
        shadowOf(activity.getPackageManager()).installPackage(syncApp);
        assertEquals(true, call("isSyncAppInstalled").value);
    }

    @Test
    public void everyJobRepliesPermissionDeniedWithoutCalendarPermissions() throws Exception {
        // The event is inserted while permissions are still granted, so updateEvent and
        // deleteEvent get a real id and can fail only for the permission.
        long id = insert("begin", MONDAY, "end", MONDAY + HOUR);
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // One map holds the keys every job needs and is sent to each job. The method name is the
        // assertion message, so a failure names its job.
        Map<String, Object> event = arguments("eventId", id, "calendarId", 1, "title", "Event", "location", "",
                "description", "", "begin", MONDAY, "end", MONDAY + HOUR, "scope", "all");
        for (String method : List.of("listCalendars", "listEvents", "insertEvent", "updateEvent", "deleteEvent")) {
            assertEquals(method, "PERMISSION_DENIED", AppStart.call(activity, method, event).code);
        }
    }

    @Test
    public void failuresReplyTheirErrorCodes() throws Exception {
        // Id 99 was never inserted, so update and delete find no row and reply with their own
        // failure codes.
        assertEquals("CALENDAR_UPDATE_FAILED", call("updateEvent", "eventId", 99, "calendarId", 1, "title", "Event",
                "location", "", "description", "", "begin", MONDAY, "end", MONDAY + HOUR).code);
        assertEquals("CALENDAR_DELETE_FAILED", call("deleteEvent", "eventId", 99, "scope", "all").code);
        // Compared with the insert helper, this call leaves out only location, and that gives
        // CALENDAR_INSERT_FAILED.
        assertEquals("CALENDAR_INSERT_FAILED", call("insertEvent", "calendarId", 1, "title", "Event",
                "description", "", "begin", MONDAY, "end", MONDAY + HOUR).code);
        assertEquals("notImplemented", call("openSettings").text);
    }

    @Test
    public void rulesOfRecurrenceLimitsAllDayRangesAndDurations() {
        // limitRule cuts a rule at a given time. A COUNT or an older UNTIL is removed, and a new
        // UNTIL is appended after the remaining parts. For a timed event that UNTIL is a UTC
        // date-time ending in Z. For an all-day event it is a bare date, in the second case the
        // day before MONDAY, which replaces the later UNTIL that sat between FREQ and BYDAY.
        assertEquals("FREQ=DAILY;UNTIL=20261220T085959Z",
                MainActivity.limitRule("FREQ=DAILY;COUNT=10", 1797757200000L, false));
        assertEquals("FREQ=WEEKLY;BYDAY=MO;UNTIL=20261220",
                MainActivity.limitRule("FREQ=WEEKLY;UNTIL=20270301;BYDAY=MO", MONDAY, true));

        // 16 Dec 2026 in Auckland (UTC+13), where the local date differs from the UTC date.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        // These are the starts of the same calendar date in that zone and in UTC, 13 hours apart.
        // All-day ranges come back at UTC midnights whatever the default zone.
        long localMidnight = 1797332400000L;
        long utcMidnight = 1797379200000L;
        // A timed hour inside that local day becomes the whole date, one UTC day.
        assertRange(utcMidnight, utcMidnight + DAY, MainActivity.toAllDayRange(localMidnight + 10 * HOUR, localMidnight + 11 * HOUR));
        // An end at local midnight is exclusive, so two local days give two UTC days, not three.
        assertRange(utcMidnight, utcMidnight + 2 * DAY, MainActivity.toAllDayRange(localMidnight, localMidnight + 2 * DAY));
        // An empty range is widened to one day rather than given zero length.
        assertRange(utcMidnight, utcMidnight + DAY, MainActivity.toAllDayRange(localMidnight, localMidnight));

        // Timed durations are whole seconds, 5400 for 90 minutes. All-day ones count days,
        // rounding one day plus 1 ms up to 2 and zero up to 1.
        assertEquals("P5400S", MainActivity.formatDuration(90 * 60000L, false));
        assertEquals("P2D", MainActivity.formatDuration(DAY + 1, true));
        assertEquals("P1D", MainActivity.formatDuration(0, true));
    }

    private static void assertRange(long start, long end, ValuePair range) {
        assertEquals(start, range.first);
        assertEquals(end, range.second);
    }
}
