/*
 * Runs as a Kotlin Function0 that deletes or trims a calendar event, then posts its reply to the
 * Flutter result on the UI thread. The scope picks the path. "thisOnly" on a recurring event
 * cancels one occurrence. "future" on a recurring event that starts after the series start
 * shortens its rule. Every other case deletes the event row. Success replies true through
 * PermissionReplyTask kind 3, a SecurityException replies with a permission error, and any other
 * exception replies with a delete failure.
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
import kotlin.jvm.functions.Function0;

import java.util.TimeZone;

public final class DeleteEventTask implements Function0<Unit> {
    public final Long eventId;
    public final MethodChannel.Result result;
    public final boolean allDay;
    public final Long originalBegin;
    public final Long begin;
    public final Long end;
    public final MainActivity activity;
    /**
     * A null scope throws NullPointerException at the first equals call, and this is reported as
     * CALENDAR_DELETE_FAILED.
     */
    public final String scope;

    public DeleteEventTask(Long eventId, MainActivity activity, String scope, Long originalBegin, Long begin, Long end, boolean allDay, MethodChannel.Result result) {
        this.eventId = eventId;
        this.activity = activity;
        this.scope = scope;
        this.originalBegin = originalBegin;
        this.begin = begin;
        this.end = end;
        this.allDay = allDay;
        this.result = result;
    }

    @Override
    public final Unit invoke() {
        try {
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            // Loaded once. A null result counts as "no rrule", so both trimming paths are skipped
            // and the event is deleted.
            EventDetails eventState = activity.queryEventDetails(eventId);
            boolean thisOnly = scope.equals("thisOnly");
            // All three times are required. Without them a "thisOnly" request matches neither
            // branch and falls through to deleting the whole event.
            if (thisOnly && originalBegin != null && begin != null && end != null) {
                String recurringRule = eventState != null ? eventState.rrule : null;
                if (!(recurringRule == null || recurringRule.length() == 0)) {
                    String timeZoneId = eventState != null ? eventState.timeZone : TimeZone.getDefault().getID();
                    activity.cancelOccurrence(originalBegin.longValue(), eventId.longValue(), begin.longValue(), end.longValue(), allDay, timeZoneId);
                    activity.runOnUiThread(new PermissionReplyTask(result, 3));
                    return Unit.INSTANCE;
                }
            }
            if (scope.equals("future")) {
                String rrule = eventState != null ? eventState.rrule : null;
                // Occurrences after the series start: end the recurrence instead of deleting the whole series.
                if (!(rrule == null || rrule.length() == 0) && begin != null && begin.longValue() > eventState.dtStart) {
                    String newRule = MainActivity.limitRule(eventState.rrule, begin, allDay);
                    ContentResolver contentResolver = activity.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("rrule", newRule);
                    // A count of zero throws, and the catch below turns that into a delete-failure
                    // reply.
                    if (contentResolver.update(eventUri, contentValues, null, null) <= 0) {
                        throw new IllegalStateException("Calendar provider did not update the event.");
                    }
                    activity.runOnUiThread(new PermissionReplyTask(result, 3));
                    return Unit.INSTANCE;
                }
            }
            activity.deleteEvent(eventUri);
            activity.runOnUiThread(new PermissionReplyTask(result, 3));
            return Unit.INSTANCE;
        } catch (SecurityException e) {
            activity.runOnUiThread(new PermissionReplyTask(result, 4));
            return Unit.INSTANCE;
        } catch (Exception failure) {
            // Kind 4 maps to CALENDAR_DELETE_FAILED, and the exception's message is passed along.
            activity.runOnUiThread(new ReportFailureTask(result, failure, 4));
            return Unit.INSTANCE;
        }
    }
}
