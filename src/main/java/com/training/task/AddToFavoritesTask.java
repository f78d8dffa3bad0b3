/*
 * Adds the id passed as the first parameter to the user's favorites using the stored token. On
 * success onFinish receives null, because the task produces no result.
 */
package com.training.task;

import android.content.Context;

import com.training.service.ProductService;
import com.training.utils.TempData;

public class AddToFavoritesTask extends BaseServerTask<Long, Void, Void> {

    public AddToFavoritesTask(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected Void doExecute(Long... params) throws Exception {
        ProductService service = new ProductService(mContext);
        service.addToFavorites(params[0], TempData.getInstance().getToken());
        return null;
    }

}
