package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's runner of the Dart front end (the Flutter engine is not served
 * by any registry). It keeps each channel's handler, and a caller playing the front end sends calls
 * to them.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /**
     * Returns itself; Flutter's DartExecutor returns a separate messenger object.
     */
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call as the front end does; a channel without a handler answers notImplemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
