/*
 * Fills any Shop subtype from a shop JSON object, with the subclass supplying the empty instance.
 * The id and rating are required, while the logo, name and phone list fall back to null or an
 * empty list.
 */
package com.training.service.builder;

import com.training.model.app.Shop;

import org.json.JSONObject;

public abstract class BaseShopDataEntityBuilder<T extends Shop> extends AbstractDataEntityBuilder<T> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "shop_id";
        String NAME = "shop_name";
        String LOGO = "shop_logo";
        String PHONES = "shop_phones";
        String RATING = "shop_rating";
    }

    @Override
    public T build(JSONObject json) throws Exception {

        T shop = createEmptyObject();

        // A missing or non-numeric shop_id throws, so a shop is never built without an id.
        shop.setId(json.getLong(Field.ID));
        shop.setLogoUrl(getStringOrNullValue(json, Field.LOGO));
        shop.setName(getStringOrNullValue(json, Field.NAME));
        // Phones arrive as a JSON array of strings; an absent or null array becomes an empty list.
        shop.setPhones(getStringListValue(json, Field.PHONES));
        shop.setRating((float)json.getDouble(Field.RATING));

        return shop;
    }


    protected abstract T createEmptyObject();
}
