/*
 * Builds a SimpleFilter (a rubric) from JSON, with its sub-rubrics as child SimpleFilters that
 * carry only an id.
 */
package com.training.service.builder;

import com.training.model.app.filter.SimpleFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostsFilterDataEntityBuilder extends AbstractDataEntityBuilder<SimpleFilter> {

    /**
     * Extends the product keys, so the product constants are also reachable through this
     * interface.
     */
    public interface Field extends BaseProductDataEntityBuilder.Field {
        String ID = "id";
        String DESCRIPTION = "name";
        String SUB_RUBRICS = "subrubriks";
    }

    @Override
    public SimpleFilter build(JSONObject json) throws Exception {

        SimpleFilter entity = new SimpleFilter();

        entity.setId(json.getLong(Field.ID));
        entity.setDescription(json.getString(Field.DESCRIPTION));

        List<SimpleFilter> subFilters = new ArrayList<>();
        // An absent or null subrubriks array gives an empty child list, never null.
        if (!json.isNull(Field.SUB_RUBRICS)) {

            JSONArray array = json.getJSONArray(Field.SUB_RUBRICS);
            for (int i = 0; i < array.length(); i++) {
                SimpleFilter subFilter = new SimpleFilter();
                // Ids arrive as strings and are parsed, so "12" gives 12, while a non-numeric
                // entry throws a NumberFormatException.
                subFilter.setId(Long.parseLong(array.getString(i)));
                subFilters.add(subFilter);
            }
        }

        entity.setSubFilters(subFilters);

        return entity;
    }

}
