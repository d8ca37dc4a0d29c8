package io.flutter.view;

/**
 * Stand-in for the Flutter embedding's accessibility string builder (the Flutter engine is not
 * served by any registry): only its string attributes, which spans.StyledText turns into spans.
 */
public class AccessibilityStringBuilder {
    /** A spell-out attribute or a locale attribute. */
    public enum StringAttributeType {
        SPELLOUT,
        LOCALE
    }

    /** An attribute of the text from start to end. */
    public static class StringAttribute {
        public int start;
        public int end;
        public StringAttributeType type;
    }

    /** A locale attribute: locale is the language tag. */
    public static class LocaleStringAttribute extends StringAttribute {
        public String locale;
    }
}
