/*
 * Builds a ShopDetail from JSON. The inherited shop mapping runs on a fresh ShopDetail, and then
 * seven detail keys are read as strings through getStringOrNullValue.
 */
package com.training.service.builder;

import com.training.model.app.ShopDetail;

import org.json.JSONObject;

public class ShopDetailDataEntityBuilder extends BaseShopDataEntityBuilder<ShopDetail> {

    @Override
    public ShopDetail build(JSONObject obj) throws Exception {
        ShopDetail shop = super.build(obj);
        shop.setDelivery(getStringOrNullValue(obj, Field.DELIVERY));
        shop.setDeliveryType(getStringOrNullValue(obj, Field.DELIVERY_TYPE));
        shop.setPayType(getStringOrNullValue(obj, Field.PAY_TYPE));
        shop.setAddress(getStringOrNullValue(obj, Field.ADDRESS));
        shop.setWorkingTime(getStringOrNullValue(obj, Field.WORK_TIME));
        shop.setShopUrl(getStringOrNullValue(obj, Field.SHOP_URL));
        shop.setDescription(getStringOrNullValue(obj, Field.DESCRIPTION));
        return shop;
    }

    @Override
    protected ShopDetail createEmptyObject() {
        return new ShopDetail();
    }

    /**
     * Key spelling varies: shop_deliverytype and shop_paytype have no inner underscore while
     * shop_working_time does. New keys must match the payload exactly.
     */
    public interface Field extends BaseShopDataEntityBuilder.Field {
        String DELIVERY = "shop_delivery";
        String DELIVERY_TYPE = "shop_deliverytype";
        String PAY_TYPE = "shop_paytype";
        String ADDRESS = "shop_address";
        String WORK_TIME = "shop_working_time";
        String SHOP_URL = "shop_url";
        String DESCRIPTION = "shop_description";
    }
}
