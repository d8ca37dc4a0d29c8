package calendar;

import channel.ChannelResult;

/**
 * Sends the event id as a decimal string, not as a number.
 */
public final class ReplyLongTask implements Runnable {
    public final ChannelResult result;
    public final long eventId;

    public ReplyLongTask(ChannelResult result, long j) {
        this.result = result;
        this.eventId = j;
    }

    @Override
    public final void run() {
        this.result.success(String.valueOf(this.eventId));
    }
}
