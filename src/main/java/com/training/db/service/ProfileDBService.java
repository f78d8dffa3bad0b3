/*
 * Profiles have no relations to load, so both hooks are empty and each base operation returns rows
 * exactly as ProfileDAO reads them.
 */
package com.training.db.service;

import android.content.Context;

import com.training.db.dao.ProfileDAO;
import com.training.model.db.Profile;

import java.util.List;

public class ProfileDBService extends BaseDBService<Profile> {
    public ProfileDBService(Context context) {
        super(context, ProfileDAO.class);
    }

    @Override
    protected void loadRelations(List<Profile> entitys) {
    }

    @Override
    protected void loadRelations(Profile entity) {
    }
}
