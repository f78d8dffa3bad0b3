/*
 * Fetches a product's details from the server and sets the requested id on them before returning
 * them to the listener.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.ProductDetail;
import com.training.service.ProductService;
import com.training.utils.TempData;

public class GetProductDetailTask extends BaseServerTask<Long, Void, ProductDetail> {

    public GetProductDetailTask(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected ProductDetail doExecute(Long... params) throws Exception {
        ProductService productService = new ProductService(mContext);
        long productId = params[0];
        ProductDetail productDetail = productService.getProductDetail(productId, TempData.getInstance().getToken());
        // Whatever id the response carried, the returned object holds the one the caller asked
        // for. A null response would throw here and be handled as a task error.
        productDetail.setId(productId);
        return productDetail;
    }

}
