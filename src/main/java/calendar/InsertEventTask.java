/*
 * Inserts a new calendar event with its reminders and replies with the new event id as a string.
 * All-day events take their range from MainActivity.toAllDayRange and are stored in UTC. Timed
 * events keep begin and end unchanged and use the device's default zone. A one-off event stores
 * dtend. A recurring one stores rrule plus a duration string in place of dtend. Reminder minutes
 * come from the two optional values, are deduplicated, and each becomes an alert row tied to the
 * new id.
 */
package calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import com.pmk.week_calendar.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import support.ValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class InsertEventTask implements Function0<Unit> {
    public final boolean allDay;
    public final MethodChannel.Result result;
    public final Integer reminder1;
    public final Integer reminder2;
    public final Long calendarId;
    public final String title;
    public final MainActivity activity;
    public final Long begin;
    public final String description;
    public final String location;
    public final String rrule;
    public final Long end;

    public InsertEventTask(boolean allDay, MainActivity activity, Long begin, Long end, Integer reminder1, Integer reminder2, Long calendarId, String title, String location, String description, String rrule, MethodChannel.Result result) {
        this.allDay = allDay;
        this.activity = activity;
        this.begin = begin;
        this.end = end;
        this.reminder1 = reminder1;
        this.reminder2 = reminder2;
        this.calendarId = calendarId;
        this.title = title;
        this.location = location;
        this.description = description;
        this.rrule = rrule;
        this.result = result;
    }

    @Override
    public final Unit invoke() {
        try {
            ValuePair range;
            if (allDay) {
                range = MainActivity.toAllDayRange(begin, end);
            } else {
                range = new ValuePair(begin, end);
            }
            // The range members must be Long values, because they are cast to Long when stored. A
            // null begin or end throws NullPointerException in the duration step and is reported
            // as an insert failure.
            Object startValue = range.first;
            Object endValue = range.second;
            String timeZone;
            if (allDay) {
                // All-day events are stored in UTC so the day boundaries do not move with the
                // device zone.
                timeZone = TimeZone.getTimeZone("UTC").getID();
            } else {
                timeZone = TimeZone.getDefault().getID();
            }
            // The duration has a one-minute floor. For example, begin 0 and end 30000 gives 60000,
            // and so does an end before the begin. Only the recurring path uses this value.
            long durationMillis = (((Number) endValue).longValue() - ((Number) startValue).longValue() < 60000L) ? 60000L : ((Number) endValue).longValue() - ((Number) startValue).longValue();
            ContentValues contentValues = new ContentValues();
            contentValues.put("calendar_id", calendarId);
            contentValues.put("title", title);
            contentValues.put("dtstart", (Long) startValue);
            contentValues.put("eventTimezone", timeZone);
            contentValues.put("eventEndTimezone", timeZone);
            contentValues.put("allDay", Integer.valueOf(allDay ? 1 : 0));
            // Location and description are written only when non-empty. A null for either throws
            // here and is reported as CALENDAR_INSERT_FAILED.
            if (location.length() > 0) {
                contentValues.put("eventLocation", location);
            }
            if (description.length() > 0) {
                contentValues.put("description", description);
            }
            // Only null means one-off. An empty rrule string still takes the recurring path.
            if (rrule == null) {
                contentValues.put("dtend", (Long) endValue);
                Uri event = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, contentValues);
                // With no URI there is no id, so the code throws before any reminder is written.
                if (event == null) {
                    throw new IllegalStateException("Calendar provider did not return an event URI.");
                }
                // parseId reads the numeric last path segment of the returned event URI.
                long eventId = ContentUris.parseId(event);
                Integer[] reminderOptions = {reminder1, reminder2};
                ArrayList reminderMinutes = new ArrayList();
                // Collects reminder1, then reminder2, skipping nulls.
                for (int index = 0; index < 2; index++) {
                    Integer reminder = reminderOptions[index];
                    if (reminder != null) {
                        reminderMinutes.add(reminder);
                    }
                }
                // distinct keeps first-seen order and drops repeats, so reminders of 15 and 15
                // create a single 15-minute alert row.
                for (Number number : (List<Number>) CollectionsKt.distinct(reminderMinutes)) {
                    int intValue = number.intValue();
                    ContentResolver contentResolver = activity.getContentResolver();
                    Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
                    ContentValues reminderValues = new ContentValues();
                    reminderValues.put("event_id", Long.valueOf(eventId));
                    reminderValues.put("minutes", Integer.valueOf(intValue));
                    reminderValues.put("method", CalendarContract.Reminders.METHOD_ALERT);
                    contentResolver.insert(remindersUri, reminderValues);
                }
                // Flutter results are delivered on the platform (UI) thread, so the reply is
                // posted rather than sent from this thread.
                activity.runOnUiThread(new ReplyLongTask(result, eventId));
                return Unit.INSTANCE;
            }
            // Recurring path: the event gets a rule and a formatted duration, and no dtend.
            contentValues.put("rrule", rrule);
            contentValues.put("duration", MainActivity.formatDuration(durationMillis, allDay));
            Uri event = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, contentValues);
            if (event == null) {
                throw new IllegalStateException("Calendar provider did not return an event URI.");
            }
            long eventId = ContentUris.parseId(event);
            // Reminders are handled the same way as in the one-off path, keyed to the new id.
            Integer[] reminderOptions = {reminder1, reminder2};
            ArrayList reminderMinutes = new ArrayList();
            for (int index = 0; index < 2; index++) {
                Integer reminder = reminderOptions[index];
                if (reminder != null) {
                    reminderMinutes.add(reminder);
                }
            }
            for (Number number : (List<Number>) CollectionsKt.distinct(reminderMinutes)) {
                int intValue = number.intValue();
                ContentResolver contentResolver = activity.getContentResolver();
                Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
                ContentValues reminderValues = new ContentValues();
                reminderValues.put("event_id", Long.valueOf(eventId));
                reminderValues.put("minutes", Integer.valueOf(intValue));
                reminderValues.put("method", CalendarContract.Reminders.METHOD_ALERT);
                contentResolver.insert(remindersUri, reminderValues);
            }
            activity.runOnUiThread(new ReplyLongTask(result, eventId));
            return Unit.INSTANCE;
        } catch (SecurityException e) {
            // Kind 0 replies PERMISSION_DENIED with the write-permission message.
            activity.runOnUiThread(new PermissionReplyTask(result, 0));
            return Unit.INSTANCE;
        } catch (Exception failure) {
            // Kind 1 maps to CALENDAR_INSERT_FAILED with the exception's message.
            activity.runOnUiThread(new ReportFailureTask(result, failure, 1));
            return Unit.INSTANCE;
        }
    }
}
