/*
 * Base for builders of database entities, adding a way to build the current user's Profile from
 * the profile held in TempData so that chats and messages can record their owner.
 */
package com.training.service.builder;

import com.training.model.db.Entity;
import com.training.model.db.Profile;
import com.training.utils.TempData;

public abstract class AbstractDatabaseEntityBuilder<T extends Entity> extends AbstractDataEntityBuilder<T> {

    /**
     * Builds a fresh Profile on each call by copying fields from TempData's profile; both
     * photoThumb and photo take getPhoto(), and photoFull takes getPhotoFull().
     */
    protected Profile getOwner() {

        com.training.tracker.data.Profile myProfile = TempData.getInstance().getMyProfile();

        Profile profile = new Profile();
        profile.setId(myProfile.getId());
        profile.setOnline(myProfile.isOnline());
        profile.setPhotoThumb(myProfile.getPhoto());
        profile.setPhoto(myProfile.getPhoto());
        profile.setPhotoFull(myProfile.getPhotoFull());
        profile.setName(myProfile.getName());
        profile.setVip(myProfile.isVip());

        return profile;
    }
}
