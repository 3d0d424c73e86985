package app.offer;

import reply.CallReply;

import tasks.CompleteListener;
import tasks.PendingTask;

/** Answers a call once its task is done: the task's result, or its failure as an error. */
public final class ReplyListener implements CompleteListener {

    public final CallReply reply;
    public final int kind;

    public ReplyListener(CallReply reply, int kind) {
        this.reply = reply;
        this.kind = kind;
    }

    @Override
    public final void onComplete(PendingTask task) {
        if (task.exception == null) {
            reply.success(task.result);
        } else {
            reply.error("push_token", task.exception.getMessage(), null);
        }
    }
}
