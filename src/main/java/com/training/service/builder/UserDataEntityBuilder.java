/*
 * Maps a user JSON object to a tracker User. Id, name, country, city, photo and vip use direct
 * JSONObject getters, so they throw if missing. Sex, status, sport and comment go through the
 * inherited getString helper with a fallback argument, and online becomes false when the key is
 * absent.
 */
package com.training.service.builder;

import com.training.tracker.data.User;

import org.json.JSONObject;

public class UserDataEntityBuilder extends AbstractDataEntityBuilder<User> {

    @Override
    public User build(JSONObject obj) throws Exception {
        User user = new User();
        user.setId(obj.getInt(Field.ID));
        user.setName(obj.getString(Field.NAME));
        user.setCountry(obj.getString(Field.COUNTRY));
        user.setCity(obj.getString(Field.CITY));
        // Sex and comment pass null as the fallback, while status and sport below pass an empty
        // string.
        user.setSex(getString(obj, Field.SEX, null));
        user.setStatus(getString(obj, Field.STATUS, ""));
        user.setSport(getString(obj, Field.SPORT, ""));
        user.setOnline(obj.has(Field.ONLINE) ? obj.getBoolean(Field.ONLINE) : false);
        user.setPhoto(obj.getString(Field.PHOTO));
        // Only the integer 1 marks a VIP, and 0 or any other number means not VIP.
        user.setIsVIP(obj.getInt(Field.VIP) == 1);
        user.setComment(getString(obj, Field.COMMENT, null));
        return user;
    }

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String NAME = "name";
        String SEX = "sex";
        String CITY = "city";
        String COUNTRY = "country";
        String STATUS = "status";
        String ONLINE = "online";
        String SPORT = "sport";
        String PHOTO = "photo";
        String VIP = "vip";
        String COMMENT = "comment";
    }
}
