/*
 * Retrieves the product filter definition using the stored token and hands the single
 * ProductFilter to onFinish. No parameters are needed.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.filter.ProductFilter;
import com.training.service.ProductsFilterService;
import com.training.utils.TempData;

public class GetProductsFilterTask extends BaseServerTask<Void, Void, ProductFilter> {
    public GetProductsFilterTask(Context context,
                                 OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected ProductFilter doExecute(Void... params) throws Exception {
        ProductsFilterService productsFilterService = new ProductsFilterService(mContext);
        // A failure in this call is stored in mException and handled by BaseServerTask instead of
        // being thrown.
        return productsFilterService.getFilter(TempData.getInstance().getToken());
    }
}
