/*
 * Builds a Product from JSON by reusing the inherited product mapping and then adding the required
 * product_id.
 */
package com.training.service.builder;

import com.training.model.app.Product;

import org.json.JSONObject;

public class ProductDataEntityBuilder extends BaseProductDataEntityBuilder<Product> {

    @Override
    protected Product createEmptyObject() {
        return new Product();
    }

    @Override
    public Product build(JSONObject obj) throws Exception {
        Product product = super.build(obj);
        // getLong throws if product_id is missing or not a number.
        product.setId(obj.getLong(Field.ID));
        return product;
    }

    public interface Field extends BaseProductDataEntityBuilder.Field {
        String ID = "product_id";
    }
}
