package attributes;

/**
 * Stand-in for the Flutter accessibility bridge's string attribute kinds (the Flutter engine is
 * not served by any registry): a spell-out span and a locale span.
 */
public enum SpanType {
    SPELL_OUT,
    LOCALE;

    public static int ordinal(SpanType type) {
        return type.ordinal();
    }
}
