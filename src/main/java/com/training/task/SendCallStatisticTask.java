/*
 * Reports call statistics to ShopService from five positional Object arguments plus the TempData
 * token.
 */
package com.training.task;

import android.content.Context;

import com.training.service.ShopService;
import com.training.utils.TempData;

public class SendCallStatisticTask extends BaseServerTask<Object, Void, Void> {
    public SendCallStatisticTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doExecute(Object... params) throws Exception {
        ShopService shopService = new ShopService(mContext);
        // The arguments are expected in the order productId, userPhone, shopId, shopPhone,
        // duration. That order differs from the one sendCallStatistic takes. The long values must
        // be passed as Long, because a boxed Integer fails these casts with ClassCastException.
        long productId = (long) params[0];
        String userPhone = (String) params[1];
        long shopId= (long) params[2];
        String shopPhone = (String) params[3];
        long duration = (long) params[4];
        shopService.sendCallStatistic(shopId, productId, userPhone, shopPhone, duration, TempData.getInstance().getToken());
        return null;
    }

}
