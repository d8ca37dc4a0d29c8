/*
 * Runnable that completes a Flutter method call successfully with the stored list.
 */
package calendar;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

public final class ListReplyTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final ArrayList items;

    public ListReplyTask(MethodChannel.Result result, ArrayList items, int kind) {
        this.kind = kind;
        this.result = result;
        this.items = items;
    }

    @Override
    public final void run() {
        // Both branches send the same items, so no value of kind changes the reply.
        switch (kind) {
            case 0:
                result.success(items);
                return;
            default:
                result.success(items);
        }
    }
}
