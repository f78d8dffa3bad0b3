/*
 * Builds a CategoryType from its id and name, the leaf of the type, kind and category chain, which
 * needs no other objects.
 */
package com.training.service.builder;

import com.training.model.app.filter.CategoryType;

import org.json.JSONObject;

public class CategoryTypeDataEntityBuilder extends AbstractDataEntityBuilder<CategoryType> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String NAME = "name";
    }

    /**
     * Both keys are required; a missing id or name throws a JSONException.
     */
    @Override
    public CategoryType build(JSONObject json) throws Exception {

        CategoryType categoryType = new CategoryType();
        categoryType.setId(json.getLong(Field.ID));
        categoryType.setName(json.getString(Field.NAME));

        return categoryType;
    }
}
