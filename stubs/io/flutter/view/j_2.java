package io.flutter.view;

/**
 * Stand-in for the Flutter accessibility bridge's locale attribute (the Flutter engine is not
 * served by any registry): d is the language tag.
 */
public class j_2 extends l_2 {
    public String d;
}
