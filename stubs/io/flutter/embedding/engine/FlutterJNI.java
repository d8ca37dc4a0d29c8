package io.flutter.embedding.engine;

import android.util.Log;

/**
 * Stand-in for the Flutter engine's native interface, which no registry serves. It keeps the last
 * display metrics it got, so a run can show them, and writes log messages to the Android log.
 */
public class FlutterJNI {
    public int displayId;
    public float width;
    public float height;
    public float density;

    /**
     * Only stores the values; Flutter's FlutterJNI passes them to the native engine.
     */
    public void updateDisplayMetrics(int displayId, float width, float height, float density) {
        this.displayId = displayId;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public static void log(String message) {
        Log.i("FlutterJNI", message);
    }
}
