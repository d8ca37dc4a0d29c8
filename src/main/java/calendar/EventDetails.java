/*
 * Immutable holder filled from one Events row. dtStart is in epoch milliseconds, and rrule or
 * timeZone is null when its column is.
 */
package calendar;

/**
 * The stored rule, time zone and start of an event, as read by MainActivity.queryEventDetails.
 */
public final class EventDetails {
    public final String rrule;
    public final String timeZone;
    public final long dtStart;

    public EventDetails(String rrule, String timeZone, long dtStart) {
        this.rrule = rrule;
        this.timeZone = timeZone;
        this.dtStart = dtStart;
    }
}
