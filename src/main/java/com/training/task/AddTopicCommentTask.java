/*
 * Posts a comment on a topic in the background and hands the listener the Long that the comment
 * service returns.
 */
package com.training.task;

import android.content.Context;

import com.training.service.CommentService;
import com.training.utils.TempData;

public class AddTopicCommentTask extends BaseServerTask<Object, Void, Long> {

    public AddTopicCommentTask(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected Long doExecute(Object... params) throws Exception {
        // Expects a Long post id, then a String comment. A wrong type, a null id or a missing
        // value throws here, and BaseServerTask's error handling deals with it.
        long postId = (Long) params[0];
        String comment = (String) params[1];
        CommentService commentService = new CommentService(mContext);
        return commentService.addTopicComment(TempData.getInstance().getToken(), postId, comment);

    }

    public interface OnFinishListener extends BaseServerTask.OnFinishListener<Long> {

    }

}
