package calendar;

import channel.ChannelResult;

/**
 * Sends one reply chosen by kind. 3 and 5 succeed with true. 1 and 2 report missing calendar
 * permission. 0, 4 and any other value report missing write permission.
 */
public final class PermissionReplyTask implements Runnable {
    public final int kind;
    public final ChannelResult result;

    public PermissionReplyTask(ChannelResult result, int i) {
        this.kind = i;
        this.result = result;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ChannelResult replyResult = this.result;
        switch (i) {
            case 0:
                replyResult.error("PERMISSION_DENIED", "Calendar write permission is required.", null);
                return;
            case 1:
                replyResult.error("PERMISSION_DENIED", "Calendar permission is required.", null);
                return;
            case 2:
                replyResult.error("PERMISSION_DENIED", "Calendar permission is required.", null);
                return;
            case 3:
                replyResult.success(Boolean.TRUE);
                return;
            case 4:
                replyResult.error("PERMISSION_DENIED", "Calendar write permission is required.", null);
                return;
            case 5:
                replyResult.success(Boolean.TRUE);
                return;
            default:
                replyResult.error("PERMISSION_DENIED", "Calendar write permission is required.", null);
        }
    }
}
