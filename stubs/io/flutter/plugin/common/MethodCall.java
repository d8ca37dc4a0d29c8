package io.flutter.plugin.common;

import java.util.Map;

/**
 * Stand-in for a Flutter method call (the Flutter engine is not served by any registry): the
 * method's name and its arguments, a map from name to value.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Reads only a Map; Flutter's MethodCall also reads a JSONObject.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
