/*
 * Runnable that completes a Flutter method call with a fixed reply chosen by kind. Kinds 3 and 5
 * succeed with true. Kinds 1 and 2 report the general calendar-permission message. Kinds 0 and 4,
 * and any other value, report the write-permission message. Every error uses the code
 * PERMISSION_DENIED. In the shown tasks, insert uses 0, delete uses 3 and 4, and update uses 5 and
 * 6.
 */
package calendar;

import io.flutter.plugin.common.MethodChannel;

public final class PermissionReplyTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;

    public PermissionReplyTask(MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                result.error("PERMISSION_DENIED", "Calendar write permission is required.", null);
                return;
            case 1:
                result.error("PERMISSION_DENIED", "Calendar permission is required.", null);
                return;
            case 2:
                result.error("PERMISSION_DENIED", "Calendar permission is required.", null);
                return;
            case 3:
                result.success(Boolean.TRUE);
                return;
            case 4:
                result.error("PERMISSION_DENIED", "Calendar write permission is required.", null);
                return;
            case 5:
                result.success(Boolean.TRUE);
                return;
            // Kind 6, which UpdateEventTask sends on a SecurityException, is handled here.
            default:
                result.error("PERMISSION_DENIED", "Calendar write permission is required.", null);
        }
    }
}
