package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter method channel (the Flutter engine is not served by any registry): a
 * named channel on a messenger, whose handler answers the calls of the Dart front end.
 */
public class MethodChannel {
    /** One of these three calls answers a call from the Dart front end. */
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    /** Receives the calls that the front end sends on one channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Registers the handler unwrapped, so its exceptions reach the sender; Flutter's channel
        // catches them and replies error.
        messenger.setMessageHandler(name, handler);
    }
}
