/*
 * Runs off the main thread as the task MainActivity starts for listCalendars. It queries the
 * calendars table once and turns each row into a map that the method channel can encode. The
 * cursor is closed before any reply is posted, and the result reaches Flutter only through
 * activity.runOnUiThread. A missing cursor is turned into an exception, so it takes the same
 * failure path as any other error.
 */
package calendar;

import android.database.Cursor;
import android.provider.CalendarContract;

import com.pmk.week_calendar.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the device's calendars, one map each with id, name and color. Every path posts exactly
 * one reply to the UI thread.
 */
public final class ListCalendarsTask implements Function0<Unit> {
    public final MainActivity activity;
    public final MethodChannel.Result result;

    public ListCalendarsTask(MainActivity activity, MethodChannel.Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final Unit invoke() {
        try {
            // The columns are read by position below, so this order must match the getLong,
            // getString and getInt indexes.
            String[] projection = {"_id", "calendar_displayName", "calendar_color"};
            Cursor cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);
            if (cursor == null) {
                throw new IllegalStateException("Calendar provider did not return calendars.");
            }
            ArrayList calendars = new ArrayList();
            try {
                while (cursor.moveToNext()) {
                    HashMap calendar = new HashMap();
                    calendar.put("id", cursor.getLong(0));
                    calendar.put("name", cursor.getString(1));
                    calendar.put("color", cursor.getInt(2));
                    calendars.add(calendar);
                }
            } finally {
                cursor.close();
            }
            activity.runOnUiThread(new ListReplyTask(result, calendars, 0));
            return Unit.INSTANCE;
        } catch (SecurityException e) {
            // Reports missing read permission.
            activity.runOnUiThread(new PermissionReplyTask(result, 1));
            return Unit.INSTANCE;
        } catch (Exception failure) {
            // Reached for every error except SecurityException, including the null-cursor
            // exception thrown above.
            activity.runOnUiThread(new ReportFailureTask(result, failure, 2));
            return Unit.INSTANCE;
        }
    }
}
