/*
 * Builds a gallery post, a GalleryNew, from JSON. It reads the post's header fields and then walks
 * the photos array, adding one PhotoDescription per element in array order. Each photo gets an
 * ImageInformation taken from its width and height when both are present.
 */
package com.training.service.builder;

import com.training.model.app.ImageInformation;
import com.training.tracker.data.GalleryNew;
import com.training.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryPostDataEntityBuilder extends AbstractDataEntityBuilder<GalleryNew> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String TITLE = "title";
        String DATE = "date";
        String COUNT_COMMENT = "count_comment";
        String COUNT_LIKE = "count_like";
        String MY_LIKE = "my_like";
        String VIEWS = "views";
        String AID = "aid";
        String USER_NICENAME = "user_nicename";
        String PHOTO_FULL = "photo_full";
        String PHOTO_THUMB = "photo_thumb";
        String DISPLAY_NAME = "display_name";
        String VIP = "vip";
        String PHOTO = "photo";
        String PHOTOS = "photos";
        /**
         * Has the same "date" key as DATE, but is read from each photo object rather than from the
         * post object.
         */
        String PHOTO_DATE = "date";
    }

    @Override
    public GalleryNew build(JSONObject json) throws Exception {
        GalleryNew galleryNew = new GalleryNew();
        galleryNew.setId(json.getInt(Field.ID));
        galleryNew.setTitle(json.getString(Field.TITLE));
        // Parsed with the shared JsonParser.sdf; a date in another format throws and aborts the
        // post.
        galleryNew.setDate(JsonParser.sdf.parse(json.getString(Field.DATE)));
        galleryNew.setCountComment(json.getInt(Field.COUNT_COMMENT));
        galleryNew.setCountLike(json.getInt(Field.COUNT_LIKE));
        // my_like and vip are stored as raw integers, with no boolean conversion.
        galleryNew.setMyLike(json.getInt(Field.MY_LIKE));
        galleryNew.setViews(json.getInt(Field.VIEWS));
        galleryNew.setAid(json.getInt(Field.AID));
        galleryNew.setUserNickname(json.getString(Field.USER_NICENAME));
        galleryNew.setPhotoFull(json.getString(Field.PHOTO_FULL));
        galleryNew.setPhotoThump(json.getString(Field.PHOTO_THUMB));
        galleryNew.setDisplayName(json.getString(Field.DISPLAY_NAME));
        galleryNew.setIsVip(json.getInt(Field.VIP));
        // The photos array is required; a missing key throws, while an empty array leaves the post
        // with no photos.
        JSONArray ph = json.getJSONArray(Field.PHOTOS);
        for (int j = 0; j < ph.length(); j++) {
            GalleryNew.PhotoDescription photo = new GalleryNew.PhotoDescription();
            JSONObject photoObject = ph.getJSONObject(j);
            photo.setUrl(photoObject.getString(Field.PHOTO));
            photo.setDate(photoObject.getString(Field.PHOTO_DATE));
            // Both dimensions must be non-null to be used; if either is absent, the photo gets 1
            // by 1.
            if (!photoObject.isNull("width") && !photoObject.isNull("height")) {
                photo.setInformation(new ImageInformation(photoObject.getInt("width"), photoObject.getInt("height")));
            } else {
                photo.setInformation(new ImageInformation(1, 1));
            }
            galleryNew.addPhoto(photo);
        }
        return galleryNew;

    }
}
