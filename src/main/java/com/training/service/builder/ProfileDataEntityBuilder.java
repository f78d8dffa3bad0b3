/*
 * Maps a profile JSON object into a tracker Profile with direct JSONObject getters, so a required
 * key that is missing or mistyped throws out of build. The keys id, photo_full, profilegallery and
 * bonus are read only when present. Gender and distance have fallbacks for JSON null. A bad date
 * is logged, while a bad VIP end date falls back to the epoch.
 */
package com.training.service.builder;

import android.util.Log;

import com.training.model.app.BonusInformation;
import com.training.tracker.data.MyLists;
import com.training.tracker.data.Profile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileDataEntityBuilder extends AbstractDataEntityBuilder<Profile> {

    /**
     * The pattern is year-month-day followed by 24-hour time. It is used for both date and
     * vip_finish, and as a static field it is one instance shared by every build.
     */
    public static SimpleDateFormat SIMPLE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));

    @Override
    public Profile build(JSONObject object) throws Exception {
        Profile profile = new Profile();

        if (object.has("id"))
            profile.setId(object.getInt("id"));

        profile.setOnline(object.getBoolean("online"));
        profile.setPhoto(object.getString("photo"));
        profile.setName(object.getString("name"));
        profile.setFollowersCount(object.getString("followers_count"));
        profile.setFollowingCount(object.getString("following_count"));
        // A JSON null gender becomes UNDEFINED. Otherwise the text is upper-cased to match a
        // Gender constant name, and text with no matching constant makes valueOf throw.
        String genderStr = object.isNull("gender") ? null : object.getString("gender").toUpperCase();
        profile.setGender(genderStr == null ? Profile.Gender.UNDEFINED : Profile.Gender.valueOf(genderStr));

        if (object.has("photo_full"))
            profile.setPhotoFull(object.getString("photo_full"));

        // Only ParseException is caught here, which leaves date unset and logs a warning. A
        // missing date key still throws JSONException out of build.
        try {
            profile.setDate(SIMPLE_FORMAT.parse(object.getString("date")));
        } catch (ParseException e) {
            Log.w(ProfileDataEntityBuilder.class.getSimpleName(), e.getMessage(), e);
        }
        try {
            // Any failure here, including a missing key or unparsable text, sets the VIP end to
            // epoch zero instead of leaving it unset.
            profile.setVipFinish(SIMPLE_FORMAT.parse(object.getString("vip_finish")));
        } catch (Exception e) {
            profile.setVipFinish(new Date(0));
        }

        profile.setCountry(object.getString("country"));
        profile.setCity(object.getString("city"));
        profile.setHeight(object.getString("height"));
        profile.setWeight(object.getString("weight"));
        profile.setStatus(object.getString("status"));
        profile.setSport(object.getString("sport"));
        profile.setAbout(object.getString("about"));
        profile.setIsFriend(object.getBoolean("friend"));
        profile.setScore(object.getInt("score"));
        // vip, vip_msg and is_follower are integer flags where only 1 means true, and 0 or any
        // other number means false.
        profile.setIsVip(object.getInt("vip") == 1);
        profile.setIsVipMsg(object.getInt("vip_msg") == 1);
        profile.setIsFollower(object.getInt("is_follower") == 1);
        // A JSON null distance is stored as -1 instead of being passed to getDouble.
        if (object.isNull("distance")) {
            profile.setDistance(-1);
        } else {
            profile.setDistance(object.getDouble("distance"));
        }
        if (object.has("profilegallery")) {
            JSONArray arr = object.getJSONArray("profilegallery");
            ArrayList<MyLists> profilegallerys = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                // Each gallery entry needs an int id and a photo string, and the entry object is
                // looked up twice per item.
                profilegallerys.add(new MyLists(arr.getJSONObject(i).getInt("id"),
                        arr.getJSONObject(i).getString("photo")));
            }
            profile.setProfileGallery(profilegallerys);
        }

        if (object.has("bonus")) {
            JSONObject bonusObj = object.getJSONObject("bonus");
            BonusInformation bonus = new BonusInformation();
            bonus.setBonusConditions(bonusObj.getString("conditions"));
            bonus.setBonusDescription(bonusObj.getString("prize"));
            bonus.setBonusImage(bonusObj.getString("image"));
            bonus.setProgress(bonusObj.getInt("progress"));
            // A null bonus score stays null, and show is true only for the exact text enabled.
            bonus.setScore(bonusObj.isNull("score") ? null : bonusObj.getString("score"));
            bonus.setShow(bonusObj.getString("show").equals("enabled"));
            profile.setBonusInformation(bonus);
        }

        return profile;
    }

}
