/*
 * Builds category kinds from JSON and links each one to CategoryType objects that were built
 * earlier, which fixes the order: types are built first, then kinds, then categories. The
 * constructor indexes the types by id, and build maps type_id_list onto them.
 */
package com.training.service.builder;

import com.training.model.app.filter.CategoryKind;
import com.training.model.app.filter.CategoryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryKindDataEntityBuilder extends AbstractDataEntityBuilder<CategoryKind> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String NAME = "name";
        String TYPES = "type_id_list";
    }

    /**
     * Lookup from type id to type, filled only in the constructor; a duplicate id keeps the last
     * type given.
     */
    private Map<Long, CategoryType> typeMap = new HashMap<>();

    /**
     * Precondition: types must be non-null, since it is iterated directly.
     */
    public CategoryKindDataEntityBuilder(List<CategoryType> types) {
        for (CategoryType type : types) {
            typeMap.put(type.getId(), type);
        }
    }

    @Override
    public CategoryKind build(JSONObject json) throws Exception {

        CategoryKind categoryKind = new CategoryKind();

        categoryKind.setId(json.getLong(Field.ID));
        categoryKind.setName(json.getString(Field.NAME));

        JSONArray types = json.getJSONArray(Field.TYPES);

        List<CategoryType> kindTypes = new ArrayList<>(types.length());
        for (int i = 0; i < types.length(); i++) {

            long id = types.getLong(i);
            // Unknown ids are skipped without error; for example, with only types 1 and 2 known,
            // [1, 5, 2] gives [type 1, type 2].
            if (typeMap.containsKey(id)) {
                kindTypes.add(typeMap.get(id));
            }
        }

        categoryKind.setTypes(kindTypes);

        return categoryKind;
    }
}
