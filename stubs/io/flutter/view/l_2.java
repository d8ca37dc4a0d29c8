package io.flutter.view;

import attributes.SpanType;

/**
 * Stand-in for the Flutter accessibility bridge's string attribute (the Flutter engine is not
 * served by any registry): the range from a to b and its kind c.
 */
public class l_2 {
    public int a;
    public int b;
    public SpanType c;
}
