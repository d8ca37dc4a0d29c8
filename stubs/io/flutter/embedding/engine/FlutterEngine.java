package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.util.ViewUtils;

/**
 * Stand-in for the Flutter engine, which no registry serves and which runs the Dart front end on
 * a device. It holds the FlutterJNI that receives display metrics and the DartExecutor whose
 * messenger carries the method channels.
 */
public class FlutterEngine implements ViewUtils.DisplayUpdater {
    private final FlutterJNI flutterJni = new FlutterJNI();
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Ignores the context; Flutter's engine uses it to load its native library.
     */
    public FlutterEngine(Context context) {}

    public FlutterJNI getFlutterJni() {
        return flutterJni;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
