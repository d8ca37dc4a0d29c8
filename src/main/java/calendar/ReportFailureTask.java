/*
 * Runnable that completes a Flutter method call with an error whose code depends on kind. Kind 0
 * is an update failure, 1 an insert failure, 2 and 3 a query failure, and any other value a delete
 * failure. The message is the exception's message, which can be null.
 */
package calendar;

import io.flutter.plugin.common.MethodChannel;

public final class ReportFailureTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Exception failure;

    public ReportFailureTask(MethodChannel.Result result, Exception failure, int kind) {
        this.kind = kind;
        this.result = result;
        this.failure = failure;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                result.error("CALENDAR_UPDATE_FAILED", failure.getMessage(), null);
                return;
            case 1:
                result.error("CALENDAR_INSERT_FAILED", failure.getMessage(), null);
                return;
            case 2:
                result.error("CALENDAR_QUERY_FAILED", failure.getMessage(), null);
                return;
            case 3:
                result.error("CALENDAR_QUERY_FAILED", failure.getMessage(), null);
                return;
            // Kind 4, sent by DeleteEventTask, falls to this branch.
            default:
                result.error("CALENDAR_DELETE_FAILED", failure.getMessage(), null);
        }
    }
}
