package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter messenger that carries channel messages between the Dart front end and
 * the app (the Flutter engine is not served by any registry). It hands calls to a channel's handler
 * as they are, not encoded in bytes.
 */
public interface BinaryMessenger {
    /**
     * Flutter's takes a BinaryMessageHandler here, not a MethodCallHandler.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
