/*
 * Builds filter categories from JSON and links each one to CategoryKind objects that were built
 * earlier. The constructor indexes the supplied kinds by id, so the kinds must be built before any
 * category; build then turns each id in kind_id_list into the matching object.
 */
package com.training.service.builder;

import com.training.model.app.filter.Category;
import com.training.model.app.filter.CategoryKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryDataEntityBuilder extends AbstractDataEntityBuilder<Category> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String NAME = "name";
        String KINDS = "kind_id_list";
    }

    /**
     * Lookup from kind id to kind, filled only in the constructor; if two kinds share an id, the
     * later one in the list wins.
     */
    private Map<Long, CategoryKind> kindMap = new HashMap<>();

    /**
     * Precondition: kinds must be non-null, since it is iterated directly.
     */
    public CategoryDataEntityBuilder(List<CategoryKind> kinds) {
        for (CategoryKind kind : kinds) {
            kindMap.put(kind.getId(), kind);
        }
    }


    @Override
    public Category build(JSONObject json) throws Exception {

        Category category = new Category();

        category.setId(json.getLong(Field.ID));
        category.setName(json.getString(Field.NAME));

        JSONArray kinds = json.getJSONArray(Field.KINDS);

        List<CategoryKind> categoryKinds = new ArrayList<>(kinds.length());
        for (int i = 0; i < kinds.length(); i++) {

            long id = kinds.getLong(i);
            // Ids with no known kind are dropped silently; with kinds 3 and 9 known, [3, 7, 9]
            // gives [kind 3, kind 9], and a repeated id adds the same kind twice.
            if (kindMap.containsKey(id)) {
                categoryKinds.add(kindMap.get(id));
            }
        }

        category.setKinds(categoryKinds);

        return category;
    }
}
