/*
 * Converts an in-memory tracker Profile into the database Profile model, copying only identity,
 * photo, online, name and VIP fields.
 */
package com.training.service.builder;

import com.training.model.db.Profile;

import org.json.JSONObject;

public class ProfileDatabaseEntityBuilder extends AbstractDatabaseEntityBuilder<Profile> {

    @Override
    public Profile build(JSONObject obj) throws Exception {
        return null;
    }

    public Profile convert(com.training.tracker.data.Profile profile) {
        Profile pr = new Profile();
        pr.setId(profile.getId());
        // The thumbnail and the regular photo both take the same getPhoto value.
        pr.setPhotoThumb(profile.getPhoto());
        pr.setPhoto(profile.getPhoto());
        pr.setPhotoFull(profile.getPhotoFull());
        pr.setOnline(profile.isOnline());
        pr.setName(profile.getName());
        pr.setVip(profile.isVip());
        return pr;
    }
}
