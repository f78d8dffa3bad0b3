/*
 * Builds a filter Manufacturer from a JSON object holding its id and name.
 */
package com.training.service.builder;

import com.training.model.app.filter.Manufacturer;

import org.json.JSONObject;

public class ManufactureDataEntityBuilder extends AbstractDataEntityBuilder<Manufacturer> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String NAME = "name";
    }

    /**
     * Both keys are required; a missing or non-numeric id throws.
     */
    @Override
    public Manufacturer build(JSONObject json) throws Exception {

        Manufacturer manufacturer = new Manufacturer();
        manufacturer.setId(json.getLong(Field.ID));
        manufacturer.setName(json.getString(Field.NAME));

        return manufacturer;
    }
}
