/*
 * Sends a callback request through ShopService for a shop and a product, passing a phone number
 * and the TempData token.
 */
package com.training.task;

import android.content.Context;

import com.training.service.ShopService;
import com.training.utils.TempData;

public class SendCallbackTask extends BaseServerTask<Object, Void, Void> {
    public SendCallbackTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doExecute(Object... params) throws Exception {

        ShopService shopService = new ShopService(mContext);
        // The expected arguments are Long shopId, Long productId and String phone, in that order.
        // An Integer in either id slot fails the unboxing cast with ClassCastException.
        long shopId = (long) params[0];
        long productId = (long) params[1];
        String phoneNumber = (String) params[2];
        shopService.sendCallback(shopId, productId, phoneNumber, TempData.getInstance().getToken());
        return null;
    }

}
