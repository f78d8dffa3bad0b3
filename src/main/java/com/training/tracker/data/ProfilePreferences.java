/*
 * Keeps the current user's Profile in one process-wide instance and copies it to and from a
 * private SharedPreferences file. save writes every profile field, plus the bonus data when
 * present, under keys from Param and commits synchronously. restore builds a new Profile from
 * those keys, but only when a non-zero id was stored. A profile must be set or restored before
 * save is called, since save reads every field from it.
 */
package com.training.tracker.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.training.model.app.BonusInformation;

import java.util.Date;

public class ProfilePreferences {

    private static ProfilePreferences INSTANCE = null;

    /**
     * Null until setProfile is called or restore finds a stored id.
     */
    private Profile profile;

    private ProfilePreferences() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static ProfilePreferences getInstance() {
        if (INSTANCE == null) {
            synchronized (ProfilePreferences.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProfilePreferences();
                }
            }
        }
        return INSTANCE;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Requires a non-null profile whose gender is non-null. commit writes to disk before
     * returning, so a restore right after sees the new values.
     */
    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE).edit();

        editor.putInt(Param.PROFILE_ID, profile.getId());
        editor.putBoolean(Param.PROFILE_ONLINE, profile.isOnline());
        editor.putBoolean(Param.PROFILE_ISFRIEND, profile.isFriend());
        editor.putString(Param.PROFILE_PHOTO, profile.getPhoto());
        editor.putString(Param.PROFILE_NAME, profile.getName());
        editor.putString(Param.PROFILE_SEX, profile.getGender().name());
        // A null date is stored as 0, and restore turns 0 back into a Date at the epoch rather
        // than null, so a null date does not survive a round trip.
        if (profile.getDate() == null)
            editor.putLong(Param.PROFILE_DATE, 0);
        else
            editor.putLong(Param.PROFILE_DATE, profile.getDate().getTime());
        editor.putString(Param.PROFILE_COUNTRY, profile.getCountry());
        editor.putString(Param.PROFILE_CITY, profile.getCity());
        // Height and weight are written as text through string concatenation, and restore hands
        // them back as strings.
        editor.putString(Param.PROFILE_HEIGHT, "" + profile.getHeight());
        editor.putString(Param.PROFILE_WEIGHT, "" + profile.getWeight());
        editor.putString(Param.PROFILE_STATUS, profile.getStatus());
        editor.putString(Param.PROFILE_SPORT, profile.getSport());
        editor.putString(Param.PROFILE_ABOUT, profile.getAbout());
        editor.putString(Param.PROFILE_PHOTOFULL, profile.getPhotoFull());
        editor.putInt(Param.PROFILE_SCORE, profile.getScore());
        editor.putBoolean(Param.PROFILE_ISVIP, profile.isVip());
        editor.putBoolean(Param.PROFILE_ISVIPMSG, profile.isVipMsg());
        // Same 0 rule as PROFILE_DATE above, with the same epoch result on restore.
        if (profile.getVipFinish() == null)
            editor.putLong(Param.PROFILE_VIP_FINISH, 0);
        else
            editor.putLong(Param.PROFILE_VIP_FINISH, profile.getVipFinish().getTime());
        BonusInformation bonus = profile.getBonusInformation();
        // Bonus keys are written only when bonus data exists; when it is null, values from an
        // earlier save stay in the file and restore loads them.
        if (bonus != null) {
            editor.putString(Param.PROFILE_BONUS_CONDITION, bonus.getBonusConditions());
            editor.putString(Param.PROFILE_BONUS_IMAGE, bonus.getBonusImage());
            editor.putString(Param.PROFILE_BONUS_PRIZE, bonus.getBonusDescription());
            editor.putInt(Param.PROFILE_BONUS_PROGRESS, bonus.getProgress());
            editor.putString(Param.PROFILE_BONUS_SCORE, bonus.getScore());
            editor.putBoolean(Param.PROFILE_BONUS_SHOW, bonus.isShow());
        }
        editor.commit();
    }

    public void restore(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);

        // A stored id of 0 leaves the current profile untouched, and so does an empty file, where
        // getInt returns its default of 0.
        if (pref.getInt(Param.PROFILE_ID, 0) != 0) {
            profile = new Profile();
            profile.setId(pref.getInt(Param.PROFILE_ID, 0));
            profile.setOnline(pref.getBoolean(Param.PROFILE_ONLINE, false));
            profile.setIsFriend(pref.getBoolean(Param.PROFILE_ISFRIEND, false));
            profile.setPhoto(pref.getString(Param.PROFILE_PHOTO, ""));
            profile.setName(pref.getString(Param.PROFILE_NAME, ""));
            // Enum.valueOf throws IllegalArgumentException if the stored name is not a Gender
            // constant, so renaming a constant breaks restoring data saved under the old name.
            profile.setGender(Profile.Gender.valueOf(pref.getString(Param.PROFILE_SEX, Profile.Gender.UNDEFINED.name())));

            profile.setDate(new Date(pref.getLong(Param.PROFILE_DATE, 0)));
            profile.setCountry(pref.getString(Param.PROFILE_COUNTRY, ""));
            profile.setCity(pref.getString(Param.PROFILE_CITY, ""));
            profile.setHeight(pref.getString(Param.PROFILE_HEIGHT, ""));
            profile.setWeight(pref.getString(Param.PROFILE_WEIGHT, ""));
            profile.setStatus(pref.getString(Param.PROFILE_STATUS, ""));
            profile.setSport(pref.getString(Param.PROFILE_SPORT, ""));
            profile.setAbout(pref.getString(Param.PROFILE_ABOUT, ""));
            profile.setPhotoFull(pref.getString(Param.PROFILE_PHOTOFULL, ""));
            profile.setScore(pref.getInt(Param.PROFILE_SCORE, 0));
            profile.setIsVip(pref.getBoolean(Param.PROFILE_ISVIP, false));
            profile.setIsVipMsg(pref.getBoolean(Param.PROFILE_ISVIPMSG, false));
            profile.setVipFinish(new Date(pref.getLong(Param.PROFILE_VIP_FINISH, 0)));

            // A BonusInformation is always attached after restore and filled with defaults when no
            // bonus was saved; its score defaults to null, while the other strings default to
            // empty.
            BonusInformation bonus = new BonusInformation();
            bonus.setBonusConditions(pref.getString(Param.PROFILE_BONUS_CONDITION, ""));
            bonus.setBonusDescription(pref.getString(Param.PROFILE_BONUS_PRIZE, ""));
            bonus.setBonusImage(pref.getString(Param.PROFILE_BONUS_IMAGE, ""));
            bonus.setProgress(pref.getInt(Param.PROFILE_BONUS_PROGRESS, 0));
            bonus.setScore(pref.getString(Param.PROFILE_BONUS_SCORE, null));
            bonus.setShow(pref.getBoolean(Param.PROFILE_BONUS_SHOW, false));
            profile.setBonusInformation(bonus);
        }
    }

    private static class Param {
        /**
         * The file name comes from this nested class's binary name, so renaming or moving
         * ProfilePreferences or Param points save and restore at a new, empty file.
         */
        public static final String PREF_NAME = Param.class.getName() + "_preference";
        /**
         * Changing any key value leaves previously saved entries unread under the new key.
         */
        public static final String PROFILE_ID = "id";
        public static final String PROFILE_ONLINE = "online";
        public static final String PROFILE_ISFRIEND = "isfriend";
        public static final String PROFILE_PHOTO = "photo";
        public static final String PROFILE_NAME = "name";
        public static final String PROFILE_SEX = "sex";
        public static final String PROFILE_DATE = "date";
        public static final String PROFILE_COUNTRY = "country";
        public static final String PROFILE_CITY = "city";
        public static final String PROFILE_HEIGHT = "height";
        public static final String PROFILE_WEIGHT = "weight";
        public static final String PROFILE_STATUS = "status";
        public static final String PROFILE_SPORT = "sport";
        public static final String PROFILE_ABOUT = "about";
        public static final String PROFILE_PHOTOFULL = "photofull";
        public static final String PROFILE_SCORE = "score";
        public static final String PROFILE_ISVIP = "isvip";
        public static final String PROFILE_ISVIPMSG = "isvipmsg";
        public static final String PROFILE_VIP_FINISH = "vipfinish";
        public static final String PROFILE_BONUS_CONDITION = "bonusCondition";
        public static final String PROFILE_BONUS_SCORE = "bonusScore";
        public static final String PROFILE_BONUS_IMAGE = "bonusImage";
        public static final String PROFILE_BONUS_PRIZE = "bonusPrize";
        public static final String PROFILE_BONUS_SHOW = "bonusShow";
        public static final String PROFILE_BONUS_PROGRESS = "bonusProgress";
    }

}
