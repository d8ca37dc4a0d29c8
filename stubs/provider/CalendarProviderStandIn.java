/*
 * Dispatches each provider call by URI through MATCHER, checks the matching calendar permission
 * first, and reads or writes the calendars, events and reminders tables of one SQLite database
 * created in onCreate. Insert on an exception URI stores the exception as another events row that
 * points to its original through original_id. The instances URI builds its rows in memory: single
 * events as stored, and recurring events expanded occurrence by occurrence, minus the starts that
 * cancelled exceptions name.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * lacks. It keeps calendars, events and reminders in an in-memory SQLite database, serves only what
 * the app and the start's seeding use, and expands recurring events for the instances query with
 * lib-recur. Like the device's provider it requires READ_CALENDAR to read and WRITE_CALENDAR to
 * write.
 */
public class CalendarProviderStandIn extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENT_ID = 3;
    private static final int REMINDERS = 4;
    private static final int EXCEPTION = 5;
    private static final int INSTANCES = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Pattern DURATION =
            Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");
    private static final long[] DURATION_UNITS = {604800000L, 86400000L, 3600000L, 60000L, 1000L};

    static {
        String authority = CalendarContract.AUTHORITY;
        MATCHER.addURI(authority, "calendars", CALENDARS);
        MATCHER.addURI(authority, "events", EVENTS);
        MATCHER.addURI(authority, "events/#", EVENT_ID);
        MATCHER.addURI(authority, "reminders", REMINDERS);
        MATCHER.addURI(authority, "exception/#", EXCEPTION);
        MATCHER.addURI(authority, "instances/when/#/#", INSTANCES);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT,"
                + " calendar_color INTEGER, account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " eventLocation TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                + " allDay INTEGER, rrule TEXT, eventTimezone TEXT, eventEndTimezone TEXT, eventStatus INTEGER,"
                + " original_id INTEGER, originalInstanceTime INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        enforce("android.permission.READ_CALENDAR");
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENT_ID:
                return db.query("events", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            case REMINDERS:
                return db.query("reminders", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                List<String> segments = uri.getPathSegments();
                // Only the two time bounds reach instances(): selection, selectionArgs and
                // sortOrder are ignored, and rows always come sorted by begin. The platform
                // calendar provider instead applies the selection and the sort order to an
                // instances query.
                return instances(projection, Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        enforce("android.permission.WRITE_CALENDAR");
        long id;
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                id = db.insert("calendars", null, values);
                return id < 0 ? null : ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, id);
            case EVENTS:
                id = db.insert("events", null, values);
                return id < 0 ? null : ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            case REMINDERS:
                id = db.insert("reminders", null, values);
                return id < 0 ? null : ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, id);
            case EXCEPTION:
                // An exception of an event that does not exist is not created.
                String originalId = uri.getLastPathSegment();
                try (Cursor original = db.query("events", new String[]{"calendar_id"}, "_id = ?",
                        new String[]{originalId}, null, null, null)) {
                    if (!original.moveToFirst()) {
                        return null;
                    }
                    ContentValues exception = new ContentValues(values);
                    exception.put("original_id", Long.parseLong(originalId));
                    exception.put("calendar_id", original.getLong(0));
                    id = db.insert("events", null, exception);
                }
                return id < 0 ? null : ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforce("android.permission.WRITE_CALENDAR");
        switch (MATCHER.match(uri)) {
            case EVENTS:
                return db.update("events", values, selection, selectionArgs);
            case EVENT_ID:
                return db.update("events", values, "_id = ?", new String[]{uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        enforce("android.permission.WRITE_CALENDAR");
        switch (MATCHER.match(uri)) {
            case EVENTS:
                return db.delete("events", selection, selectionArgs);
            case EVENT_ID:
                return db.delete("events", "_id = ?", new String[]{uri.getLastPathSegment()});
            case REMINDERS:
                return db.delete("reminders", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, unlike the platform calendar provider, which reports a MIME
        // type for its event, reminder and instance URIs.
        return null;
    }

    private void enforce(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires " + permission);
        }
    }

    /**
     * The occurrences that overlap begin..end: single events as stored, recurring events expanded
     * from dtstart by their rule and duration, less their cancelled occurrences, by begin.
     */
    private Cursor instances(String[] projection, long begin, long end) {
        List<Map.Entry<Long, Object[]>> rows = new ArrayList<>();
        try (Cursor events = db.query("events", null, "eventStatus IS NULL OR eventStatus != ?",
                new String[]{String.valueOf(CalendarContract.Events.STATUS_CANCELED)}, null, null, "dtstart")) {
            while (events.moveToNext()) {
                long start = events.getLong(events.getColumnIndexOrThrow("dtstart"));
                String rrule = events.getString(events.getColumnIndexOrThrow("rrule"));
                int dtend = events.getColumnIndexOrThrow("dtend");
                String duration = events.getString(events.getColumnIndexOrThrow("duration"));
                if (rrule == null || rrule.isEmpty()) {
                    long stop = events.isNull(dtend) ? start + durationMillis(duration) : events.getLong(dtend);
                    if (start <= end && stop >= begin) {
                        rows.add(new AbstractMap.SimpleEntry<>(start, row(projection, events, start, stop)));
                    }
                    continue;
                }
                long length = durationMillis(duration);
                Set<Long> cancelled = cancelledStarts(events.getLong(events.getColumnIndexOrThrow("_id")));
                RecurrenceRule rule = new RecurrenceRule(rrule);
                RecurrenceRuleIterator occurrences = events.getInt(events.getColumnIndexOrThrow("allDay")) != 0
                        ? rule.iterator(new DateTime(TimeZone.getTimeZone("UTC"), start).toAllDay())
                        : rule.iterator(start, TimeZone.getTimeZone(events.getString(events.getColumnIndexOrThrow("eventTimezone"))));
                while (occurrences.hasNext()) {
                    long occurrence = occurrences.nextMillis();
                    if (occurrence > end) {
                        break;
                    }
                    if (occurrence + length >= begin && !cancelled.contains(occurrence)) {
                        rows.add(new AbstractMap.SimpleEntry<>(occurrence, row(projection, events, occurrence, occurrence + length)));
                    }
                }
            }
        } catch (InvalidRecurrenceRuleException e) {
            throw new IllegalArgumentException(e);
        }
        rows.sort(Map.Entry.comparingByKey());
        MatrixCursor instances = new MatrixCursor(projection);
        for (Map.Entry<Long, Object[]> row : rows) {
            instances.addRow(row.getValue());
        }
        return instances;
    }

    private Set<Long> cancelledStarts(long eventId) {
        Set<Long> starts = new HashSet<>();
        try (Cursor exceptions = db.query("events", new String[]{"originalInstanceTime"},
                "original_id = ? AND eventStatus = ?",
                new String[]{String.valueOf(eventId), String.valueOf(CalendarContract.Events.STATUS_CANCELED)},
                null, null, null)) {
            while (exceptions.moveToNext()) {
                starts.add(exceptions.getLong(0));
            }
        }
        return starts;
    }

    /** An instance row: begin, end and event_id of the occurrence, other columns from its event. */
    private static Object[] row(String[] projection, Cursor event, long begin, long end) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case "begin":
                    row[i] = begin;
                    break;
                case "end":
                    row[i] = end;
                    break;
                case "event_id":
                    row[i] = event.getLong(event.getColumnIndexOrThrow("_id"));
                    break;
                default:
                    int column = event.getColumnIndexOrThrow(projection[i]);
                    int type = event.getType(column);
                    row[i] = type == Cursor.FIELD_TYPE_INTEGER ? event.getLong(column)
                            : type == Cursor.FIELD_TYPE_NULL ? null : event.getString(column);
            }
        }
        return row;
    }

    /** Parses an RFC 5545 duration as the provider stores it, such as P5400S, PT1H or P1D. */
    private static long durationMillis(String duration) {
        Matcher matcher = DURATION.matcher(duration);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid duration " + duration);
        }
        long millis = 0;
        for (int group = 1; group <= 5; group++) {
            if (matcher.group(group) != null) {
                millis += Long.parseLong(matcher.group(group)) * DURATION_UNITS[group - 1];
            }
        }
        return millis;
    }
}
