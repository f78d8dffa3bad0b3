/*
 * Fills any Product subtype from a product JSON object. The subclass supplies the empty instance
 * through createEmptyObject, and the shared build sets every product field on it. Text fields
 * tolerate absent or null keys, but the like, comment, rating and my-rating numbers must be
 * present or build throws.
 */
package com.training.service.builder;

import com.training.model.app.Product;

import org.json.JSONObject;

public abstract class BaseProductDataEntityBuilder<T extends Product> extends AbstractDataEntityBuilder<T> {

    /**
     * JSON keys of a product object; all carry the "product_" prefix, and the comment count is
     * read from the key spelled "product_count_coment".
     */
    public interface Field extends AbstractDataEntityBuilder.Field {
        String RATING = "product_rating";
        String MY_RATING = "product_my_rating";
        String MANUFACTURER_NAME = "product_manufacturer_name";
        String KIND_NAME = "product_kind_name";
        String TYPE_NAME = "product_type_name";
        String CATEGORY_NAME = "product_category_name";
        String IMAGE_THUMB = "product_image_thumb";
        String PRICE_MAX = "product_price_max";
        String PRICE_MIN = "product_price_min";
        String NAME = "product_name";
        String SHORT_DESCRIPTION = "product_short_description";
        String VALUE = "product_value";
        String VALUE_TYPE = "product_value_type";
        String MY_LIKE = "product_my_like";
        String COUNT_LIKE = "product_count_like";
        String COUNT_COMMENTS = "product_count_coment";
    }

    /**
     * The subclass creates the object first, so subtype-specific fields stay unset unless the
     * subclass overrides build and sets them itself.
     */
    @Override
    public T build(JSONObject json) throws Exception {

        T product = createEmptyObject();

        product.setImageThumb(getStringOrNullValue(json, Field.IMAGE_THUMB));
        product.setName(getStringOrNullValue(json, Field.NAME));
        product.setShortDescription(getStringOrNullValue(json, Field.SHORT_DESCRIPTION));
        product.setManufacturerName(getStringOrNullValue(json, Field.MANUFACTURER_NAME));
        product.setKindName(getStringOrNullValue(json, Field.KIND_NAME));
        product.setTypeName(getStringOrNullValue(json, Field.TYPE_NAME));
        product.setCategoryName(getStringOrNullValue(json, Field.CATEGORY_NAME));
        product.setValue(getStringOrNullValue(json, Field.VALUE));
        product.setValueType(getStringOrNullValue(json, Field.VALUE_TYPE));
        // Prices are kept as strings exactly as received; no numeric parsing happens here.
        product.setMinPrice(getStringOrNullValue(json, Field.PRICE_MIN));
        product.setMaxPrice(getStringOrNullValue(json, Field.PRICE_MAX));

        // These numeric reads have no null guard, unlike the strings above, so a missing key
        // throws a JSONException and aborts the whole product.
        product.setLikeCount(json.getInt(Field.COUNT_LIKE));
        product.setCommentCount(json.getInt(Field.COUNT_COMMENTS));
        // Only the value 1 counts as liked; 0, 2 or any other integer gives false.
        product.setMyLike(json.getInt(Field.MY_LIKE) == 1);
        // getDouble then narrows to float, so for example 4.35 is stored as the nearest float
        // value.
        product.setRating((float) json.getDouble(Field.RATING));
        product.setMyRating(json.getInt(Field.MY_RATING));

        return product;
    }

    /**
     * Must return a new, unfilled instance of T on each call, because build fills and returns it.
     */
    protected abstract T createEmptyObject();
}
