/*
 * Loads a list of Shop objects through ShopService for the single Long argument, authorised with
 * the token held in TempData.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.Shop;
import com.training.service.ShopService;
import com.training.utils.TempData;

import java.util.List;

public class GetShopListTask extends BaseServerTask<Long, Void, List<Shop>> {
    public GetShopListTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }
    @Override
    protected List<Shop> doExecute(Long... params) throws Exception {
        ShopService shopService = new ShopService(mContext);
        // Only params[0] is read, so calling without an argument throws and extra arguments are
        // ignored.
        return shopService.getShops(params[0], TempData.getInstance().getToken());
    }

    public interface OnFinishListener extends BaseServerTask.OnFinishListener<List<Shop>> { }
}
