/*
 * Each call goes through the DartExecutor to the handler that MainActivity registers, so replies
 * take the real worker-thread and runOnUiThread path. call blocks the test thread while it pumps
 * the main looper, which delivers those posted replies. Calls run one at a time in file order, and
 * each printed line pairs the method with its reply text.
 */
package com.pmk.week_calendar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract;

import app.launcher.IconSupport;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import provider.CalendarProviderStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The README's start: runs MainActivity in Robolectric with the calendar stand-in and calendar
 * permissions, then plays the front end with the calls in the file named by -Dcalls, one line
 * "method {json arguments}" each, and prints each reply. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** A reply to one channel call, printed as "success value", "error code message" or "notImplemented". */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Stays null until a reply arrives, and call polls it as its only completion signal.
         */
        public volatile String text;
        public Object value;
        public String code;

        @Override
        public void success(Object result) {
            value = result;
            // wrapJson turns the returned lists and maps into JSON text for printing.
            text = "success " + IconSupport.wrapJson(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            text = "error " + code + " " + message;
        }

        @Override
        public void notImplemented() {
            text = "notImplemented";
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Grants the calendar permissions, registers the calendar stand-in as Robolectric does for
     * another app's provider and seeds the calendars Personal and Work.
     */
    public static void installCalendar() {
        Application application = RuntimeEnvironment.getApplication();
        // Granting both permissions keeps the tasks off their SecurityException path.
        shadowOf(application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registering under CalendarContract.AUTHORITY makes the CalendarContract URIs the
        // activity queries resolve to CalendarProviderStandIn.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        String[] names = {"Personal", "Work"};
        int[] colors = {0xFF3F51B5, 0xFFE91E63};
        for (int i = 0; i < names.length; i++) {
            ContentValues calendar = new ContentValues();
            calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, names[i]);
            calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, colors[i]);
            // A local account type, which the calendar provider uses for calendars that are not
            // synced.
            calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "local");
            calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            application.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        }
    }

    /** Sends one call over MainActivity's channel and runs the main looper until it is answered. */
    public static Reply call(MainActivity activity, String method, Map<String, Object> arguments) throws InterruptedException {
        Reply reply = new Reply();
        activity.flutterEngine.getDartExecutor().send(MainActivity.CHANNEL, new MethodCall(method, arguments), reply);
        // Each call gets ten seconds. On timeout the reply text is still null and prints as null.
        long deadline = System.currentTimeMillis() + 10000;
        while (reply.text == null && System.currentTimeMillis() < deadline) {
            // idle runs the runnables the worker thread posted with runOnUiThread, including the
            // one that sets the reply.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return reply;
    }

    @Test
    public void start() throws Exception {
        installCalendar();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The calls system property must be set, and the whole file is read before any call runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            // Splitting at the first space only keeps any spaces inside the JSON. For listEvents
            // {"begin": 0, "end": 86400000}, the method is listEvents and both values arrive as
            // Integer, which longArgument widens.
            String[] parts = line.trim().split(" ", 2);
            Map<String, Object> arguments = new HashMap<>();
            if (parts.length > 1) {
                JSONObject json = new JSONObject(parts[1]);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // JSON null becomes a real null, so longArgument and the Boolean.TRUE checks
                    // treat it as missing.
                    arguments.put(key, json.isNull(key) ? null : json.get(key));
                }
            }
            System.out.println(parts[0] + " -> " + call(activity, parts[0], arguments));
        }
        // After the calls, prints the FlutterJNI fields that hold the display id, size and density
        // the engine was given.
        FlutterJNI jni = activity.flutterEngine.getFlutterJni();
        System.out.println("display metrics: display " + jni.displayId + ", " + jni.width + " x " + jni.height
                + ", density " + jni.density);
    }
}
