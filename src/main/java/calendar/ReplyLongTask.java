/*
 * Runnable that completes a Flutter method call with an event id.
 */
package calendar;

import io.flutter.plugin.common.MethodChannel;

public final class ReplyLongTask implements Runnable {
    public final MethodChannel.Result result;
    public final long eventId;

    public ReplyLongTask(MethodChannel.Result result, long eventId) {
        this.result = result;
        this.eventId = eventId;
    }

    @Override
    public final void run() {
        // The id is sent as a decimal string, so 42 arrives as "42" rather than as a number.
        this.result.success(String.valueOf(this.eventId));
    }
}
