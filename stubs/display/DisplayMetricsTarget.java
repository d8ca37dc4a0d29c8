package display;

/**
 * Stand-in for the Flutter embedding's receiver of display metrics; the Flutter engine is not
 * served by any registry. IconSupport.updateDisplayMetrics takes one and hands the metrics to the
 * engine behind it.
 */
public interface DisplayMetricsTarget {}
