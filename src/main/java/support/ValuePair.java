/*
 * The fields are untyped, so readers such as callers of toAllDayRange must cast first and second
 * back.
 */
package support;

/**
 * Two values read by position, such as the start and end of an event range.
 */
public final class ValuePair {
    public final Object first;
    public final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
