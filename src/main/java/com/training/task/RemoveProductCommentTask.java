/*
 * Removes a product comment through CommentService, identified by the first Long argument and
 * authorised with the TempData token.
 */
package com.training.task;

import android.content.Context;

import com.training.service.CommentService;
import com.training.utils.TempData;

public class RemoveProductCommentTask extends BaseServerTask<Long, Void, Void> {
    public RemoveProductCommentTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doExecute(Long... params) throws Exception {
        CommentService commentService = new CommentService(mContext);
        commentService.removeProductComment(TempData.getInstance().getToken(), params[0]);
        // There is nothing to return, so the Void result is always null.
        return null;
    }
}
