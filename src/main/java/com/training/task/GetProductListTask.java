/*
 * Loads products that match a list of name-value query pairs. The liked flag is fixed at
 * construction and passed to the service on every run, so it cannot change between runs of one
 * instance.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.Product;
import com.training.service.ProductService;
import com.training.utils.TempData;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetProductListTask extends BaseServerTask<List<NameValuePair>, Void, List<Product>> {

    private boolean liked;

    public GetProductListTask(Context context, OnFinishListener onFinishListener, boolean liked) {
        super(context, onFinishListener);
        this.liked = liked;
    }

    @Override
    protected List<Product> doExecute(List<NameValuePair>... params) throws Exception {
        ProductService productService = new ProductService(mContext);
        return productService.getProducts(params[0], TempData.getInstance().getToken(), liked);
    }

    /**
     * Redeclares both inherited callbacks with List<Product> types, so implementing these methods
     * satisfies the base interface too.
     */
    public interface OnFinishListener extends BaseServerTask.OnFinishListener<List<Product>> {
        public void onFinish(List<Product> productList);

        public void onError(Exception e);
    }


}
