/*
 * Starts MainActivity once and checks what start-up hands on. The engine's FlutterJNI must hold a
 * width and height equal to the window's maximum bounds, and nothing may be logged under the
 * GeneratedPluginsRegister tag. Only this ISO week's launcher alias may be enabled, and a weekly
 * alarm must be scheduled. The alias and alarm checks reuse LauncherIconTest's helpers.
 */
package com.pmk.week_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

import io.flutter.embedding.engine.FlutterJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startHandsDisplayMetricsToTheEngineAndSetsTheWeekIcon() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterJNI jni = activity.flutterEngine.getFlutterJni();
        Rect bounds = activity.getSystemService(WindowManager.class).getMaximumWindowMetrics().getBounds();
        // A delta of 0 requires the float metrics to match the integer bounds exactly.
        assertEquals(bounds.width(), jni.width, 0f);
        assertEquals(bounds.height(), jni.height, 0f);
        assertTrue(ShadowLog.getLogsForTag("GeneratedPluginsRegister").isEmpty());
        assertEquals(List.of(LauncherIconTest.currentWeekAlias()), LauncherIconTest.enabledAliases(activity.getPackageManager()));
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
