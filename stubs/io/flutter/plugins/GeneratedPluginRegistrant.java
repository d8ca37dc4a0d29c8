package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for the registrant that the Flutter tool writes from the front end's plugin list,
 * which this repo does not hold. It registers no plugin.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {}
}
