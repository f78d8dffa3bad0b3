/*
 * Builds a ProductDetail from JSON. The inherited product mapping fills the common fields on the
 * instance from createEmptyObject, then the detail-only keys in Field are read on top.
 */
package com.training.service.builder;

import com.training.model.app.ProductDetail;

import org.json.JSONObject;

public class ProductDetailDataEntityBuilder extends BaseProductDataEntityBuilder<ProductDetail> {

    @Override
    protected ProductDetail createEmptyObject() {
        return new ProductDetail();
    }

    @Override
    public ProductDetail build(JSONObject obj) throws Exception {
        ProductDetail product = super.build(obj);
        // Images are read as a string list from product_images, and each remaining detail key is
        // read as a string through getStringOrNullValue.
        product.setImageUrls(getStringListValue(obj, Field.IMAGES));
        product.setDirections(getStringOrNullValue(obj, Field.DIRECTIONS));
        product.setIngredients(getStringOrNullValue(obj, Field.INGREDIENTS));
        product.setFullDescription(getStringOrNullValue(obj, Field.FULL_DESCRIPTION));
        product.setPortion(getStringOrNullValue(obj, Field.PORTION));
        product.setPortionCount(getStringOrNullValue(obj, Field.PORTION_COUNT));
        return product;
    }

    /**
     * Extends the base product keys, so the inherited keys and these six detail keys are reachable
     * through one Field type.
     */
    public interface Field extends BaseProductDataEntityBuilder.Field {
        String IMAGES = "product_images";
        String DIRECTIONS = "product_directions";
        String INGREDIENTS = "product_ingredients";
        String FULL_DESCRIPTION = "product_full_description";
        String PORTION = "product_portion";
        String PORTION_COUNT = "product_portion_count";
    }
}
