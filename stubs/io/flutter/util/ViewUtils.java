package io.flutter.util;

/**
 * Stand-in for the Flutter embedding's view helpers (the Flutter engine is not served by any
 * registry): only the receiver of display metrics, which IconSupport.updateDisplayMetrics takes and
 * hands the metrics to the engine behind it.
 */
public final class ViewUtils {
    public interface DisplayUpdater {}

    private ViewUtils() {}
}
