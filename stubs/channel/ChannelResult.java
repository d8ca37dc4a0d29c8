package channel;

/**
 * Stand-in for the Flutter method channel's reply (the Flutter engine is not served by any
 * registry): one of these three calls answers a call from the Dart front end.
 */
public interface ChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
