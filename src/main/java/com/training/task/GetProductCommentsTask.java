/*
 * Loads product comments in the background, passing the stored token, the product id and a second
 * value to the comment service.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.Comment;
import com.training.service.CommentService;
import com.training.utils.TempData;

import java.util.List;

public class GetProductCommentsTask extends BaseServerTask<Long, Void, List<Comment>> {

    public GetProductCommentsTask(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected List<Comment> doExecute(Long... params) throws Exception {
        CommentService commentService = new CommentService(mContext);
        // Expects two Long parameters, and the second is narrowed with intValue. Passing only one
        // throws, and that is handled as a task error.
        return commentService.getProductComments(TempData.getInstance().getToken(), params[0], params[1].intValue());
    }

    public interface OnFinishListener extends BaseServerTask.OnFinishListener<List<Comment>> {

    }

}
