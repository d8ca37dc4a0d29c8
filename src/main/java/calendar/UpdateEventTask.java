/*
 * Rewrites an existing event row with new times, fields and recurrence, replaces all of its
 * reminders, and replies true through PermissionReplyTask kind 5. Range and zone are derived as on
 * insert: all-day events use toAllDayRange and UTC, and other events use the raw begin and end in
 * the default zone. Setting or clearing rrule also switches which of dtend and duration is stored,
 * so an event can change between one-off and recurring. An update that touches zero rows aborts
 * before the reminders change.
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

public final class UpdateEventTask implements Function0<Unit> {
    public final Long eventId;
    public final boolean allDay;
    public final MainActivity activity;
    public final Long begin;
    public final Long end;
    public final Integer reminder1;
    public final Integer reminder2;
    public final Long calendarId;
    public final String title;
    public final String location;
    public final String description;
    public final String rrule;
    public final MethodChannel.Result result;

    public UpdateEventTask(Long eventId, boolean allDay, MainActivity activity, Long begin, Long end, Integer reminder1, Integer reminder2, Long calendarId, String title, String location, String description, String rrule, MethodChannel.Result result) {
        this.eventId = eventId;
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
            // A null eventId throws here and is reported as CALENDAR_UPDATE_FAILED.
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            ValuePair range;
            if (allDay) {
                range = MainActivity.toAllDayRange(begin, end);
            } else {
                range = new ValuePair(begin, end);
            }
            Object startValue = range.first;
            Object endValue = range.second;
            String timeZone;
            if (allDay) {
                timeZone = TimeZone.getTimeZone("UTC").getID();
            } else {
                timeZone = TimeZone.getDefault().getID();
            }
            // For example, a range from 0 to 30000 gives 30000, which the floor below raises to
            // 60000. Only the recurring branch reads this value.
            long durationMillis = ((Number) endValue).longValue() - ((Number) startValue).longValue();
            if (durationMillis < 60000L) durationMillis = 60000L;
            ContentValues contentValues = new ContentValues();
            contentValues.put("calendar_id", calendarId);
            contentValues.put("title", title);
            contentValues.put("dtstart", (Long) startValue);
            contentValues.put("eventTimezone", timeZone);
            contentValues.put("eventEndTimezone", timeZone);
            contentValues.put("allDay", Integer.valueOf(allDay ? 1 : 0));
            // Unlike insert, these two columns are always written, so an empty string overwrites
            // the old value and a null clears it.
            contentValues.put("eventLocation", location);
            contentValues.put("description", description);
            if (rrule != null) {
                // Clearing the column left over from the other mode matters here. Without the
                // explicit nulls, an event turned one-off would keep its old rrule and duration.
                contentValues.putNull("dtend");
                contentValues.put("rrule", rrule);
                contentValues.put("duration", MainActivity.formatDuration(durationMillis, allDay));
            } else {
                contentValues.put("dtend", (Long) endValue);
                contentValues.putNull("rrule");
                contentValues.putNull("duration");
            }
            // update returns the number of matched rows, and zero means no event has this id.
            if (activity.getContentResolver().update(uri, contentValues, null, null) <= 0) {
                throw new IllegalStateException("Calendar provider did not update the event.");
            }
            // All existing reminders are removed first, so passing two null reminders leaves the
            // event with none.
            activity.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, "event_id = ?", new String[]{String.valueOf(eventId.longValue())});
            Integer[] reminderOptions = {reminder1, reminder2};
            ArrayList reminderMinutes = new ArrayList();
            for (int index = 0; index < 2; index++) {
                Integer reminder = reminderOptions[index];
                if (reminder != null) {
                    reminderMinutes.add(reminder);
                }
            }
            // Duplicates collapse to one row, and the order of first appearance is kept.
            for (Number number : (List<Number>) CollectionsKt.distinct(reminderMinutes)) {
                int intValue = number.intValue();
                ContentResolver contentResolver = activity.getContentResolver();
                Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
                ContentValues reminderValues = new ContentValues();
                reminderValues.put("event_id", eventId);
                reminderValues.put("minutes", Integer.valueOf(intValue));
                reminderValues.put("method", CalendarContract.Reminders.METHOD_ALERT);
                contentResolver.insert(remindersUri, reminderValues);
            }
            // Kind 5 replies success with true.
            activity.runOnUiThread(new PermissionReplyTask(result, 5));
            return Unit.INSTANCE;
        } catch (SecurityException e) {
            // Kind 6 falls to PermissionReplyTask's default write-permission error.
            activity.runOnUiThread(new PermissionReplyTask(result, 6));
            return Unit.INSTANCE;
        } catch (Exception failure) {
            activity.runOnUiThread(new ReportFailureTask(result, failure, 0));
            return Unit.INSTANCE;
        }
    }
}
