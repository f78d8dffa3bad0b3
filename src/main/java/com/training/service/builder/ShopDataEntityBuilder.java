/*
 * Builds a Shop from JSON. The inherited shop mapping runs first on the object from
 * createEmptyObject, and then four offer keys are added.
 */
package com.training.service.builder;

import com.training.model.app.Shop;

import org.json.JSONObject;

public class ShopDataEntityBuilder extends BaseShopDataEntityBuilder<Shop> {

    @Override
    public Shop build(JSONObject obj) throws Exception {
        Shop shop = super.build(obj);
        shop.setOfferUrl(getStringOrNullValue(obj, Field.OFFER_URL));
        shop.setCallback(getStringOrNullValue(obj, Field.CALLBACK));
        // Price is kept as a string rather than a number, and its currency comes from a separate
        // key, so no numeric parsing happens here.
        shop.setPrice(getStringOrNullValue(obj, Field.PRICE));
        shop.setCurrency(getStringOrNullValue(obj, Field.CURRENCY));
        return shop;
    }

    @Override
    protected Shop createEmptyObject() {
        return new Shop();
    }

    public interface Field extends BaseShopDataEntityBuilder.Field {
        String OFFER_URL = "shop_offer_url";
        String CALLBACK = "shop_offer_callback";
        String PRICE = "shop_offer_price";
        String CURRENCY = "shop_offer_price_currency";
    }
}
