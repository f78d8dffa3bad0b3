/*
 * Loads one ShopDetail through ShopService for the id given as the first argument, authorised with
 * the token from TempData. The nested OnFinishListener fixes the listener's result type to
 * ShopDetail.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.ShopDetail;
import com.training.service.ShopService;
import com.training.utils.TempData;

public class GetShopDetailTask extends BaseServerTask<Long, Void, ShopDetail> {
    public GetShopDetailTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }
    @Override
    protected ShopDetail doExecute(Long... params) throws Exception {
        ShopService shopService = new ShopService(mContext);
        // Only params[0] is read, so calling without an argument throws and any extra ids are
        // ignored.
        return shopService.getShopDetail(params[0], TempData.getInstance().getToken());
    }

    public interface OnFinishListener extends BaseServerTask.OnFinishListener<ShopDetail> { }
}
