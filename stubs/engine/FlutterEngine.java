package engine;

import android.content.Context;

import channel.ChannelResult;
import display.DisplayMetricsTarget;
import io.flutter.embedding.engine.FlutterJNI;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine, which no registry serves and which runs the Dart front end on
 * a device. It holds the FlutterJNI that receives display metrics and a method-channel registry:
 * the app registers a handler under a channel name, and a caller playing the Dart front end sends
 * calls to it.
 */
public class FlutterEngine implements DisplayMetricsTarget {
    /** Receives the calls that the front end sends on one channel. */
    public interface MethodCallHandler {
        void onMethodCall(String method, Map<String, Object> arguments, ChannelResult result);
    }

    private final FlutterJNI flutterJni = new FlutterJNI();
    private final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public FlutterEngine(Context context) {}

    public FlutterJNI getFlutterJni() {
        return flutterJni;
    }

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call as the front end does; a channel without a handler answers notImplemented. */
    public void send(String channel, String method, Map<String, Object> arguments, ChannelResult result) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(method, arguments, result);
        }
    }
}
