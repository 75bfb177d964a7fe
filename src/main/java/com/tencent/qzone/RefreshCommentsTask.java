/*
 * Runnable that makes the comment activity call loadPortrait with its thumbUrl.
 */
package com.tencent.qzone;

class RefreshCommentsTask implements Runnable {
    final CommentTaskNotifier notifier;

    RefreshCommentsTask(CommentTaskNotifier commenttasknotifier) {
        notifier = commenttasknotifier;
    }

    @Override
    public void run() {
        notifier.activity.loadPortrait(notifier.activity.thumbUrl);
    }
}
