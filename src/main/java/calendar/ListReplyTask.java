package calendar;

import channel.ChannelResult;

import java.util.ArrayList;

/**
 * Both kinds reply the same way, with the list passed as is.
 */
public final class ListReplyTask implements Runnable {
    public final int kind;
    public final ChannelResult result;
    public final ArrayList items;

    public ListReplyTask(ChannelResult result, ArrayList arrayList, int i) {
        this.kind = i;
        this.result = result;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ArrayList items = this.items;
        ChannelResult replyResult = this.result;
        switch (i) {
            case 0:
                replyResult.success(items);
                return;
            default:
                replyResult.success(items);
        }
    }
}
