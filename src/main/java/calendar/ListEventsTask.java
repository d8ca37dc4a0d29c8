/*
 * Answers listEvents on a worker thread. It queries the Instances table, where each row is one
 * occurrence inside the window, then looks up reminders per event and posts the list of maps to
 * the UI thread. Rows come back ordered by occurrence start. A reminder cache keyed by event id
 * lives only for this call, so each event's Reminders rows are queried at most once per call.
 * Cursors are closed in finally blocks before the reply is posted.
 */
package calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.pmk.week_calendar.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the event occurrences between begin and end, one map each with the occurrence's own times
 * and its event's reminder minutes. Every path posts exactly one reply to the UI thread.
 */
public final class ListEventsTask implements Function0<Unit> {
    public final MainActivity activity;
    public final Long begin;
    public final Long end;
    public final MethodChannel.Result result;

    public ListEventsTask(MainActivity activity, Long begin, Long end, MethodChannel.Result result) {
        this.activity = activity;
        this.begin = begin;
        this.end = end;
        this.result = result;
    }

    @Override
    public final Unit invoke() {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            // appendId unboxes begin and end, so a missing argument throws NullPointerException,
            // which the last catch turns into a failure reply. The window travels as two path
            // segments, begin and then end.
            ContentUris.appendId(builder, this.begin);
            ContentUris.appendId(builder, this.end);
            // Read by index below; the order here fixes which getter reads which column.
            String[] projection = {"event_id", "calendar_id", "title", "eventLocation", "description", "begin", "end", "allDay", "rrule"};
            Cursor cursor = contentResolver.query(builder.build(), projection, null, null, "begin ASC");
            if (cursor == null) {
                throw new IllegalStateException("Calendar provider did not return events.");
            }
            ArrayList events = new ArrayList();
            HashMap remindersByEvent = new HashMap();
            try {
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    HashMap event = new HashMap();
                    event.put("eventId", eventId);
                    event.put("calendarId", cursor.getLong(1));
                    event.put("title", cursor.getString(2));
                    event.put("location", cursor.getString(3));
                    event.put("description", cursor.getString(4));
                    event.put("begin", cursor.getLong(5));
                    event.put("end", cursor.getLong(6));
                    // The provider stores allDay as 0 or 1, and any nonzero value counts as true.
                    event.put("allDay", cursor.getInt(7) != 0);
                    event.put("rrule", cursor.getString(8));
                    // The occurrences of one event share its reminders, so they are read once.
                    ArrayList reminders = (ArrayList) remindersByEvent.get(eventId);
                    // A weekly event with three occurrences in the window runs one reminder query,
                    // and all three maps then hold the same list instance.
                    if (reminders == null) {
                        reminders = new ArrayList();
                        Cursor reminderCursor = contentResolver.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null);
                        // With no reminder cursor the event keeps an empty list, which is still
                        // cached, so the query is not repeated.
                        if (reminderCursor != null) {
                            try {
                                while (reminderCursor.moveToNext()) {
                                    reminders.add(reminderCursor.getInt(0));
                                }
                            } finally {
                                reminderCursor.close();
                            }
                        }
                        // Both get and put box eventId to Long, so lookups match by value.
                        remindersByEvent.put(eventId, reminders);
                    }
                    event.put("reminders", reminders);
                    events.add(event);
                }
            } finally {
                cursor.close();
            }
            activity.runOnUiThread(new ListReplyTask(result, events, 1));
            return Unit.INSTANCE;
        } catch (SecurityException e) {
            // Reports missing read permission.
            activity.runOnUiThread(new PermissionReplyTask(result, 2));
            return Unit.INSTANCE;
        } catch (Exception failure) {
            activity.runOnUiThread(new ReportFailureTask(result, failure, 3));
            return Unit.INSTANCE;
        }
    }
}
