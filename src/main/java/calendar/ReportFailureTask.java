package calendar;

import channel.ChannelResult;

/**
 * Sends one error reply for a failed calendar operation. kind selects the code: 0 update, 1
 * insert, 2 and 3 query, anything else delete. The message may be null.
 */
public final class ReportFailureTask implements Runnable {
    public final int kind;
    public final ChannelResult result;
    public final Exception failure;

    public ReportFailureTask(ChannelResult result, Exception exception, int i) {
        this.kind = i;
        this.result = result;
        this.failure = exception;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Exception failure = this.failure;
        ChannelResult replyResult = this.result;
        switch (i) {
            case 0:
                replyResult.error("CALENDAR_UPDATE_FAILED", failure.getMessage(), null);
                return;
            case 1:
                replyResult.error("CALENDAR_INSERT_FAILED", failure.getMessage(), null);
                return;
            case 2:
                replyResult.error("CALENDAR_QUERY_FAILED", failure.getMessage(), null);
                return;
            case 3:
                replyResult.error("CALENDAR_QUERY_FAILED", failure.getMessage(), null);
                return;
            default:
                replyResult.error("CALENDAR_DELETE_FAILED", failure.getMessage(), null);
        }
    }
}
