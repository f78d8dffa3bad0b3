/*
 * Fetches a list of Comment objects through CommentService, authorised with the token from
 * TempData.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.Comment;
import com.training.service.CommentService;
import com.training.utils.TempData;

import java.util.List;

public class GetTopicCommentsTask extends BaseServerTask<Long, Void, List<Comment>> {
    public GetTopicCommentsTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected List<Comment> doExecute(Long... params) throws Exception {
        CommentService commentService = new CommentService(mContext);
        // Exactly two Longs are expected. params[0] is passed unchanged and params[1] is narrowed
        // with intValue(), so execute(7L, 2L) calls getTopicComments(token, 7, 2). Fewer than two
        // arguments throws.
        return commentService.getTopicComments(TempData.getInstance().getToken(), params[0], params[1].intValue());
    }

    public interface OnFinishListener extends BaseServerTask.OnFinishListener<List<Comment>> {
    }
}
