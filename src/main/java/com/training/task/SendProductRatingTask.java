/*
 * Sends a product rating through ProductService, authorised with the TempData token.
 */
package com.training.task;

import android.content.Context;

import com.training.service.ProductService;
import com.training.utils.TempData;

public class SendProductRatingTask extends BaseServerTask<Long, Void, Void> {
    public SendProductRatingTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doExecute(Long... params) throws Exception {
        ProductService productService = new ProductService(mContext);
        // Two Longs are expected. params[0] is passed unchanged and params[1] is narrowed with
        // intValue(), so execute(12L, 4L) calls sendRating(12, 4, token).
        productService.sendRating(params[0], params[1].intValue(), TempData.getInstance().getToken());
        return null;
    }

}
