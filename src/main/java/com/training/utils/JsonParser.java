/*
 * Turns JSON response text from the server into the app's model objects and small result arrays,
 * with one static method per response shape, built on org.json. Most list parsers read the array
 * under "data", build one model per element from required keys plus a few optional ones, and turn
 * a JSON or date error into a logged null, empty, partial or zeroed result, so callers check the
 * return value instead of catching. The static date formatters are shared by every call, with sdf
 * serving gallery, comment and profile timestamps. parseBeforeResponseDetail delegates to
 * parseGalleryNew, and the non-top user lists consult TempData's profile to drop the signed-in
 * user.
 */
package com.training.utils;

import android.util.Log;

import com.training.model.app.BonusInformation;
import com.training.model.app.Comment;
import com.training.model.app.ImageInformation;
import com.training.tracker.data.Chat;
import com.training.tracker.data.GalleryNew;
import com.training.tracker.data.Message;
import com.training.tracker.data.MyLists;
import com.training.tracker.data.Photos;
import com.training.tracker.data.Post;
import com.training.tracker.data.Profile;
import com.training.tracker.data.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no per-instance state, so every method is called on the class
 * itself.
 */
public class JsonParser {

    /**
     * The 'T' and 'Z' are quoted, so both are matched as literal characters and no zone is read;
     * the parsed Date is therefore taken in the formatter's default time zone. Only
     * parseJsonProfile uses it.
     */
    static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Public, mutable and shared by every parser that reads "yyyy-MM-dd HH:mm:ss" timestamps:
     * gallery entries, comments and profile dates.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));
    /**
     * Numeric day.month.year pattern; it and the next formatter differ only in locale.
     */
    public static SimpleDateFormat parseEditDate = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru"));
    public static SimpleDateFormat parseEditDateEn = new SimpleDateFormat("dd.MM.yyyy", new Locale("en"));
    /**
     * Same day, month, year order as the dotted formatters, but with slashes as separators.
     */
    public static SimpleDateFormat parseRegisterDate = new SimpleDateFormat("dd/MM/yyyy", new Locale("ru"));

    /**
     * Returns a two-element array of token then user_id. Both are read with getString, so a
     * numeric user_id comes back as its text. A missing key or invalid JSON gives null.
     */
    public static String[] parseAuthResponse(String jsonResponse) {
        String[] tokenResult = null;
        try {
            // The array is allocated before parsing. The catch resets it to null, so callers never
            // receive a half-filled pair.
            tokenResult = new String[2];
            JSONObject obj = new JSONObject(jsonResponse);
            tokenResult[0] = obj.getString("token");
            tokenResult[1] = obj.getString("user_id");
        } catch (JSONException e) {
            Log.e("parse auth response", "" + e.getMessage());
            tokenResult = null;
        }
        return tokenResult;
    }

    /**
     * Returns count_page and curn_page in that order. On any JSON error it returns {0, 0}, which
     * looks the same as a response reporting zero pages.
     */
    public static int[] parseUsersPageCountResponse(String jsonResponse) {
        int[] pageCount = null;
        try {
            pageCount = new int[2];
            JSONObject obj = new JSONObject(jsonResponse);
            pageCount[0] = obj.getInt("count_page");
            pageCount[1] = obj.getInt("curn_page");
        } catch (JSONException e) {
            pageCount = new int[]{0, 0};
            Log.e("parse auth response", "" + e.getMessage());
        }
        return pageCount;
    }

    /**
     * Delegates with isTop false, so the signed-in user is filtered out of the result.
     */
    public static ArrayList<User> parseUsersResponse(String jsonResponse) {
        return parseUsersResponse(jsonResponse, false);
    }

    /**
     * Keys id, name, country, city, photo and vip are required. If any element lacks one, the
     * JSONException discards the whole list and null is returned, not only that entry. The keys
     * sex, comment, status, sport, online and distance are optional, each with the fallback shown
     * below.
     */
    public static ArrayList<User> parseUsersResponse(String jsonResponse, boolean isTop) {
        ArrayList<User> users = null;
        try {
            users = new ArrayList<>();
            JSONArray arr = new JSONObject(jsonResponse).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                User user = new User();
                JSONObject o = arr.getJSONObject(i);
                user.setId(arr.getJSONObject(i).getInt("id"));
                user.setName(arr.getJSONObject(i).getString("name"));
                user.setCountry(arr.getJSONObject(i).getString("country"));
                user.setCity(arr.getJSONObject(i).getString("city"));
                if (o.has("sex")) {
                    user.setSex(arr.getJSONObject(i).getString("sex"));
                }
                // The helper treats both an absent key and an explicit JSON null as missing, so
                // either becomes "".
                user.setStatus(getString(o, "status", ""));
                user.setSport(getString(o, "sport", ""));
                // An absent "online" key counts as offline instead of throwing.
                user.setOnline(o.has("online") ? arr.getJSONObject(i).getBoolean("online") : false);
                user.setPhoto(arr.getJSONObject(i).getString("photo"));
                // Only the integer 1 marks VIP. A 0, a 2 or any other number gives false.
                user.setIsVIP(arr.getJSONObject(i).getInt("vip") == 1 ? true : false);
                user.setIsTop(isTop);
                // isNull is true for both a missing key and JSON null, and either stores -1. A
                // value such as 3.5 is stored as given.
                if (arr.getJSONObject(i).isNull("distance"))
                    user.setDistance(-1);
                else
                    user.setDistance(arr.getJSONObject(i).getDouble("distance"));
                if (o.has("comment")) {
                    user.setComment(o.getString("comment"));
                }
                // Non-top lists never include the signed-in user. While TempData has no profile
                // yet, nobody is known to be that user and every entry is kept. Top lists skip
                // this filter.
                if (isTop || (TempData.getInstance().getMyProfile() == null
                        || TempData.getInstance().getMyProfile().getId() != user.getId()))
                    users.add(user);
            }
        } catch (JSONException e) {
            Log.e("parse users response", "" + e.getMessage());
            users = null;
        }
        return users;
    }

    /**
     * Declared to throw because getString can still fail when the value is present but not
     * convertible.
     */
    private static String getString(JSONObject obj, String field, String defaultValue) throws JSONException {
        return obj.isNull(field) ? defaultValue : obj.getString(field);
    }

    /**
     * Unlike the other list parsers, the response here is a bare top-level JSON array, not an
     * object with "data". Each element supplies an id and a name.
     */
    public static ArrayList<MyLists> parseJsonMyList(String jsonResponse) {
        ArrayList<MyLists> myLists = null;
        try {
            myLists = new ArrayList<>();
            JSONArray array = new JSONArray(jsonResponse);
            for (int i = 0; i < array.length(); i++) {
                myLists.add(new MyLists(array.getJSONObject(i).getInt("id"), array.getJSONObject(i).getString("name")));
            }
        } catch (JSONException e) {
            Log.e("parse lists response", "" + e.getMessage());
            myLists = null;
        }
        return myLists;
    }

    /**
     * Only "id" is optional; if it is absent the User keeps whatever id its constructor sets.
     * Every other listed key is required, and a missing one makes the whole result null.
     */
    public static User parseJsonProfile(String jsonResponse) {
        User user = null;
        try {
            user = new User();
            JSONObject obj = new JSONObject(jsonResponse);
            if (obj.has("id"))
                user.setId(obj.getInt("id"));
            user.setOnline(obj.getBoolean("online"));
            user.setPhoto(obj.getString("photo"));
            user.setName(obj.getString("name"));
            // Follower and following counts are stored as text, not numbers.
            user.setFollowersCount(obj.getString("followers_count"));
            user.setFollowingCount(obj.getString("following_count"));
            user.setSex(obj.getString("sex"));
            user.setCountry(obj.getString("country"));
            user.setSport(obj.getString("sport"));
            user.setStatus(obj.getString("status"));
            user.setCity(obj.getString("city"));
            user.setWeight(obj.getString("weight"));
            user.setHeight(obj.getString("height"));
            user.setAbout(obj.getString("about"));
            user.setIsVIP(obj.getInt("vip") == 1);
            user.setIsFollower(obj.getInt("is_follower") == 1);
            if (obj.isNull("distance"))
                user.setDistance(-1);
            else
                user.setDistance(obj.getDouble("distance"));

            // A bad date is handled in its own try, so it only logs a warning and leaves the date
            // unset, while JSON errors null the whole user. The stored text is Date.toString
            // output, not the server's original string.
            try {
                user.setDate(dateFormatter.parse(obj.getString("date")).toString());
            } catch (ParseException e) {
                Log.w("parse profile date", "" + e.getMessage(), e);
            }

        } catch (JSONException e) {
            Log.e("parse profile response", "" + e.getMessage(), e);
            user = null;
        }
        return user;
    }


    /**
     * Differs from the other list parsers on failure: a JSON or date error returns an empty list,
     * not null, so a failed page looks the same as an empty one. Each element carries gallery
     * fields plus a nested "photos" array.
     */
    public static ArrayList<GalleryNew> parseBeforeResponse(String jsonResponse) {
        ArrayList<GalleryNew> galleryNew = null;
        try {
            galleryNew = new ArrayList<>();
            JSONArray arr = new JSONObject(jsonResponse).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                GalleryNew gn = new GalleryNew();
                //parse before gallery
                gn.setId(arr.getJSONObject(i).getInt("id"));
                gn.setTitle(arr.getJSONObject(i).getString("title"));
                // sdf must match exactly. One unparseable date throws ParseException and empties
                // the whole result.
                gn.setDate(sdf.parse(arr.getJSONObject(i).getString("date")));
                gn.setCountComment(arr.getJSONObject(i).getInt("count_comment"));
                gn.setCountLike(arr.getJSONObject(i).getInt("count_like"));
                gn.setMyLike(arr.getJSONObject(i).getInt("my_like"));
                gn.setViews(arr.getJSONObject(i).getInt("views"));
                gn.setAid(arr.getJSONObject(i).getInt("aid"));
                gn.setUserNickname(arr.getJSONObject(i).getString("user_nicename"));
                gn.setPhotoFull(arr.getJSONObject(i).getString("photo_full"));
                gn.setPhotoThump(arr.getJSONObject(i).getString("photo_thumb"));
                gn.setDisplayName(arr.getJSONObject(i).getString("display_name"));
                gn.setIsVip(arr.getJSONObject(i).getInt("vip"));

                //parse before photos in gallery
                JSONArray ph = arr.getJSONObject(i).getJSONArray("photos");
                for (int j = 0; j < ph.length(); j++) {
                    GalleryNew.PhotoDescription description = new GalleryNew.PhotoDescription();
                    JSONObject obj = ph.getJSONObject(j);
                    description.setUrl(obj.getString("photo"));
                    description.setDate(obj.getString("date"));

                    // A missing or null width or height falls back to a 1x1 size, so every
                    // description still carries dimensions and its width-to-height ratio comes out
                    // as 1.
                    if (obj.isNull("width") || obj.isNull("height")) {
                        description.setInformation(new ImageInformation(1, 1));
                    } else {
                        description.setInformation(new ImageInformation(obj.getInt("width"), obj.getInt("height")));
                    }

                    gn.addPhoto(description);
                }

                galleryNew.add(gn);
            }
        } catch (JSONException e) {
            Log.e("parse before/after", "" + e.getMessage());
            galleryNew = new ArrayList<>();
        } catch (ParseException e) {
            e.printStackTrace();
            galleryNew = new ArrayList<>();
        }
        return galleryNew;
    }

    /**
     * Same shape as parseUsersPageCountResponse, but the current page is read from "page". Failure
     * again yields {0, 0}.
     */
    public static int[] parsePageCountResponse(String jsonResponse) {
        int[] pageCount = null;
        try {
            pageCount = new int[2];
            JSONObject obj = new JSONObject(jsonResponse);
            pageCount[0] = obj.getInt("count_page");
            pageCount[1] = obj.getInt("page");
        } catch (JSONException e) {
            pageCount = new int[]{0, 0};
            Log.e("parse auth response", "" + e.getMessage());
        }
        return pageCount;
    }

    /**
     * Has three outcomes: null for null input, the "error" text when that key exists, and ""
     * otherwise. The "" case includes unparseable JSON, which is only printed.
     */
    public static String parsePageErrorResponse(String jsonResponse) {
        if (jsonResponse == null) {
            return null;
        } else {
            try {
                JSONObject obj = new JSONObject(jsonResponse);
                if (obj.has("error"))
                    return obj.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Every listed key is required per element. One missing key makes the entire list null.
     */
    public static ArrayList<Post> parsePostsResponse(String jsonResponse) {
        ArrayList<Post> posts = null;
        try {
            posts = new ArrayList<>();
            JSONArray arr = new JSONObject(jsonResponse).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                Post post = new Post();
                post.setId(arr.getJSONObject(i).getInt("id"));
                post.setTitle(arr.getJSONObject(i).getString("title"));
                post.setPostImage(arr.getJSONObject(i).getString("post_image"));
                post.setPostUrl(arr.getJSONObject(i).getString("post_url"));
                post.setDate(arr.getJSONObject(i).getString("date"));
                post.setContent(arr.getJSONObject(i).getString("content"));
                post.setCountComment(arr.getJSONObject(i).getInt("count_comment"));
                post.setMyLike(arr.getJSONObject(i).getInt("my_like"));
                post.setCountLike(arr.getJSONObject(i).getInt("count_like"));
                post.setViews(arr.getJSONObject(i).getInt("views"));
                posts.add(post);
            }
        } catch (JSONException e) {
            Log.e("parse posts response", "" + e.getMessage());
            posts = null;
        }
        return posts;
    }

    /**
     * Reads only id, date, title, content, post_url, my_like and count_like. Image, comment count
     * and views stay unset on the returned Post.
     */
    public static Post parsePostDetail(String jsonResponse) {
        Post post = null;
        try {
            JSONObject obj = new JSONObject(jsonResponse);
            post = new Post();
            post.setId(obj.getInt("id"));
            post.setDate(obj.getString("date"));
            post.setTitle(obj.getString("title"));
            post.setContent(obj.getString("content"));
            post.setPostUrl(obj.getString("post_url"));
            post.setMyLike(obj.getInt("my_like"));
            post.setCountLike(obj.getInt("count_like"));
        } catch (JSONException e) {
            Log.e("parse post response", "" + e.getMessage());
            post = null;
        }
        return post;
    }

    /**
     * Returns the "result" text, or null if the key is missing or the JSON is invalid.
     */
    public static String parseBuyVip(String jsonResponse) {
        String tokenResult = null;
        try {
            JSONObject obj = new JSONObject(jsonResponse);
            tokenResult = obj.getString("result");
        } catch (JSONException e) {
            Log.e("parse post response", "" + e.getMessage());
        }
        return tokenResult;
    }

    /**
     * Same parsing as parseBuyVip: the "result" text, or null on any JSON error.
     */
    public static String parseAddMord(String jsonResponse) {
        String tokenResult = null;
        try {
            JSONObject obj = new JSONObject(jsonResponse);
            tokenResult = obj.getString("result");
        } catch (JSONException e) {
            Log.e("parse post response", "" + e.getMessage());
        }
        return tokenResult;
    }

    /**
     * Same parsing as parseBuyVip: the "result" text, or null on any JSON error.
     */
    public static String parseVerifyPayload(String jsonResponse) {
        String tokenResult = null;
        try {
            JSONObject obj = new JSONObject(jsonResponse);
            tokenResult = obj.getString("result");
        } catch (JSONException e) {
            Log.e("parse post response", "" + e.getMessage());
        }
        return tokenResult;
    }

    /**
     * Dates go through sdf, so a malformed date, like a JSON error, makes the whole list null.
     */
    public static ArrayList<Comment> parseCommentsResponse(String jsonResponse) {
        ArrayList<Comment> comments = null;
        try {
            comments = new ArrayList<>();
            JSONArray arr = new JSONObject(jsonResponse).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                Comment comment = new Comment();
                comment.setId(arr.getJSONObject(i).getInt("id"));
                comment.setAuthor(arr.getJSONObject(i).getString("author"));
                comment.setDate(sdf.parse(arr.getJSONObject(i).getString("date")));
                comment.setContent(arr.getJSONObject(i).getString("content"));
                comment.setAid(arr.getJSONObject(i).getInt("aid"));

                // isNull is checked first, so an absent or null vip or is_my becomes false instead
                // of throwing.
                comment.setIsVip(arr.getJSONObject(i).isNull("vip") ? false : arr.getJSONObject(i).getInt("vip") == 1);
                comment.setMy(arr.getJSONObject(i).isNull("is_my") ? false : arr.getJSONObject(i).getBoolean("is_my"));
                comment.setPhotoThumb(arr.getJSONObject(i).getString("photo"));

                comments.add(comment);

            }
        } catch (JSONException e) {
            Log.e("parse comments response", "" + e.getMessage());
            comments = null;
        } catch (ParseException e) {
            e.printStackTrace();
            comments = null;
        }
        return comments;
    }

    /**
     * vip is optional and defaults to false. Every other key is required, and any miss nulls the
     * list.
     */
    public static ArrayList<Photos> parsePhotoResponse(String jsonResponse) {
        ArrayList<Photos> photos = null;
        try {
            photos = new ArrayList<>();
            JSONArray arr = new JSONObject(jsonResponse).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                Photos photo = new Photos();
                photo.setId(arr.getJSONObject(i).getInt("id"));
                photo.setAid(arr.getJSONObject(i).getInt("aid"));
                photo.setTitle(arr.getJSONObject(i).getString("title"));
                photo.setDate(arr.getJSONObject(i).getString("date"));
                photo.setCountComment(arr.getJSONObject(i).getInt("count_comment"));
                photo.setCountLike(arr.getJSONObject(i).getInt("count_like"));
                photo.setMyLike(arr.getJSONObject(i).getInt("my_like"));
                photo.setPhoto(arr.getJSONObject(i).getString("photo"));
                photo.setUserNickName(arr.getJSONObject(i).getString("user_nicename"));
                photo.setDisplayName(arr.getJSONObject(i).getString("display_name"));
                photo.setAuthorVip(arr.getJSONObject(i).isNull("vip") ? false : arr.getJSONObject(i).getInt("vip") == 1);

                photo.setPhotoFull(arr.getJSONObject(i).getString("photo_full"));
                photo.setPhotoThumb(arr.getJSONObject(i).getString("photo_thumb"));
                photos.add(photo);
            }
        } catch (JSONException e) {
            Log.e("parse photo response", "" + e.getMessage());
            photos = null;
        }
        return photos;
    }

    /**
     * The list starts with post_url and is followed by each string in "data". For example,
     * post_url "u" with data ["a","b"] gives [u, a, b]. An error keeps whatever was added before
     * it: empty if post_url is missing, or only the URL if "data" is missing.
     */
    public static List<String> parseAddPhoto(String jsonResponse) {
        List<String> result = new LinkedList<>();
        try {
            JSONObject object = new JSONObject(jsonResponse);
            result.add(object.getString("post_url"));
            JSONArray arr = object.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++)
                result.add(arr.getString(i));
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Catches every Exception, not just JSONException. An unknown gender therefore also nulls the
     * whole profile, through the IllegalArgumentException from valueOf.
     */
    public static Profile parseProfileResponse(String jsonResponse) {
        Profile profile = null;
        try {
            profile = new Profile();
            JSONObject obj = new JSONObject(jsonResponse);
            if (obj.has("id"))
                profile.setId(obj.getInt("id"));
            profile.setOnline(obj.getBoolean("online"));
            profile.setPhoto(obj.getString("photo"));
            profile.setName(obj.getString("name"));
            profile.setFollowersCount(obj.getString("followers_count"));
            profile.setFollowingCount(obj.getString("following_count"));
            profile.setBlocked(obj.getBoolean("my_blacklist"));
            // A null or absent gender maps to UNDEFINED. Other text is upper-cased before lookup,
            // so "male" is looked up as "MALE", and text with no matching constant throws.
            profile.setGender(obj.isNull("gender") ? Profile.Gender.UNDEFINED : Profile.Gender.valueOf(obj.getString("gender").toUpperCase()));
            if (obj.has("photo_full"))
                profile.setPhotoFull(obj.getString("photo_full"));
            // A malformed date only logs a warning and leaves the profile date unset.
            try {
                profile.setDate(sdf.parse(obj.getString("date")));
            } catch (ParseException e) {
                Log.w("Profile response", "Profile response invalid date" + e.getMessage(), e);
            }

            // Any failure here gives the epoch Date(0) instead of leaving the field empty: a
            // missing key, a null value or a bad format.
            try {
                profile.setVipFinish(sdf.parse(obj.getString("vip_finish")));
            } catch (Exception e) {
                profile.setVipFinish(new Date(0));
            }

            profile.setCountry(obj.getString("country"));
            profile.setCity(obj.getString("city"));
            profile.setHeight(obj.getString("height"));
            profile.setWeight(obj.getString("weight"));
            profile.setStatus(obj.getString("status"));
            profile.setSport(obj.getString("sport"));
            profile.setAbout(obj.getString("about"));

            profile.setIsFriend(obj.getBoolean("friend"));
            profile.setScore(obj.getInt("score"));
            profile.setIsVip(obj.getInt("vip") == 1);
            profile.setIsVipMsg(obj.getInt("vip_msg") == 1);
            profile.setIsFollower(obj.getInt("is_follower") == 1);
            if (obj.isNull("distance"))
                profile.setDistance(-1);
            else
                profile.setDistance(obj.getDouble("distance"));

            // Optional. Each gallery entry reuses MyLists, and its second constructor argument
            // receives the photo URL here, where parseJsonMyList passes a name.
            if (obj.has("profilegallery")) {
                JSONArray arr = obj.getJSONArray("profilegallery");
                ArrayList<MyLists> profilegallerys = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    profilegallerys.add(new MyLists(arr.getJSONObject(i).getInt("id"), arr.getJSONObject(i).getString("photo")));
                }
                profile.setProfileGallery(profilegallerys);
            }

            // Optional block. "score" may be null and is then stored as null. "show" is true only
            // for the exact text "enabled", so "Enabled" or "on" gives false.
            if (obj.has("bonus")) {
                JSONObject bonusObj = obj.getJSONObject("bonus");
                BonusInformation bonus = new BonusInformation();
                bonus.setBonusConditions(bonusObj.getString("conditions"));
                bonus.setBonusDescription(bonusObj.getString("prize"));
                bonus.setBonusImage(bonusObj.getString("image"));
                bonus.setProgress(bonusObj.getInt("progress"));
                bonus.setScore(bonusObj.isNull("score") ? null : bonusObj.getString("score"));
                bonus.setShow(bonusObj.getString("show").equals("enabled"));
                profile.setBonusInformation(bonus);
            }
        } catch (Exception e) {
            Log.e("Profile response", "" + e.getMessage(), e);
            profile = null;
        }
        return profile;
    }

    /**
     * Returns true only when "error" is present, not null, and not one of
     * ResultResponseError.ERRORS. An absent or null error, a listed error, or unparseable JSON all
     * give false. For example, {"error":"x"} with x not listed gives true.
     */
    public static boolean parseJSONError(String response) {
        boolean error = false;
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.isNull("error")) {
                Log.i("Resonse", "without errors");
            } else {
                String err = obj.getString("error");
                // isNull has already ruled out absence, so has() on the next line is true and any
                // unlisted error string sets the flag.
                if (!ResultResponseError.ERRORS.contains(err))
                    error = obj.has("error");
            }

        } catch (JSONException e) {
            error = false;
        }
        return error;
    }

    /**
     * Three outcomes: a missing or null "data" gives an empty list, a malformed element or invalid
     * JSON gives null, and otherwise there is one Message per element.
     */
    public static ArrayList<Message> parseJSONMessageHistory(String response) {
        try {
            ArrayList<Message> result = new ArrayList<>();
            JSONObject obj = new JSONObject(response);
            if (!obj.isNull("data")) {
                JSONArray arr = obj.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    Message mes = new Message();
                    mes.set_id(arr.getJSONObject(i).getInt("ID"));
                    mes.setFrom(arr.getJSONObject(i).getInt("author_mess"));
                    mes.setContent(arr.getJSONObject(i).getString("content_mess"));
                    mes.setTo(arr.getJSONObject(i).getInt("adressat_mess"));
                    mes.setData(arr.getJSONObject(i).getString("msg_data"));
                    // Only "sticker" and "text" map to a type; any other msg_type stores a null
                    // type. A missing msg_type throws and nulls the whole history.
                    switch (arr.getJSONObject(i).getString("msg_type")) {
                        case "sticker":
                            mes.setType(Message.Type.STICKER);
                            break;
                        case "text":
                            mes.setType(Message.Type.MESSAGE);
                            break;
                        default:
                            mes.setType(null);
                            break;
                    }
                    mes.setStatus(arr.getJSONObject(i).getInt("status_mess"));
                    mes.setTime(arr.getJSONObject(i).getString("date_mess"));
                    result.add(mes);

                }
            }
            return result;
        } catch (JSONException e) {
            Log.e("parse messages response", "" + e.getMessage());
        }
        return null;
    }

    /**
     * All keys except vip are required per chat. A missing one nulls the whole list.
     */
    public static ArrayList<Chat> parseChatsList(String response) {
        ArrayList<Chat> result = null;
        try {
            result = new ArrayList<>();
            JSONArray arr = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                Chat chat = new Chat();
                //для аккаунта
                chat.setUserId(arr.getJSONObject(i).getInt("user_id"));
                chat.setLogin(arr.getJSONObject(i).getString("login"));
                chat.setPhotoFull(arr.getJSONObject(i).getString("photo_full"));
                chat.setPhotoThumb(arr.getJSONObject(i).getString("photo_thumb"));
                //для чата
                chat.setOnline(arr.getJSONObject(i).getBoolean("online"));
                chat.setName(arr.getJSONObject(i).getString("name"));
                chat.setPhoto(arr.getJSONObject(i).getString("photo"));
                chat.setCountNew(arr.getJSONObject(i).getInt("count_new"));
                chat.setDate(arr.getJSONObject(i).getString("last_mess"));
                chat.setText(arr.getJSONObject(i).getString("last_text"));
                String msgType = (arr.getJSONObject(i).getString("msg_type"));
                // Has no default branch, so an unknown msg_type leaves the Chat's type at whatever
                // its constructor set.
                switch (msgType) {
                    case "text":
                        chat.setType(Message.Type.MESSAGE);
                        break;
                    case "sticker":
                        chat.setType(Message.Type.STICKER);
                        break;
                }
                // An absent or null vip counts as non-VIP. Otherwise only 1 means VIP.
                chat.setIsVip(arr.getJSONObject(i).isNull("vip") ? false : (arr.getJSONObject(i).getInt("vip") == 1));

                result.add(chat);
            }
        } catch (JSONException e) {
            Log.e("parse chat list", e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * Reads the id from "post_id" and the image from "img", the same keys as
     * parsePhotoResponseGallery. Any missing key nulls the list.
     */
    public static ArrayList<Photos> parsePhotoResponseBeforeAfterGallery(String jsonResponse) {
        ArrayList<Photos> photos = null;
        try {
            photos = new ArrayList<>();
            JSONArray arr = new JSONObject(jsonResponse).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                Photos photo = new Photos();
                photo.setId(arr.getJSONObject(i).getInt("post_id"));
                photo.setTitle(arr.getJSONObject(i).getString("title"));
                photo.setDate(arr.getJSONObject(i).getString("date"));
                photo.setCountComment(arr.getJSONObject(i).getInt("count_comment"));
                photo.setCountLike(arr.getJSONObject(i).getInt("count_like"));
                photo.setMyLike(arr.getJSONObject(i).getInt("my_like"));
                photo.setPhoto(arr.getJSONObject(i).getString("img"));
                photos.add(photo);
            }
        } catch (JSONException e) {
            Log.e("parse photo response", "" + e.getMessage());
            photos = null;
        }
        return photos;
    }

    /**
     * Takes an already parsed object, which must be non-null because its toString is logged before
     * any check. Unlike the list parser, it skips views and vip, and any JSON or date error
     * returns null.
     */
    public static GalleryNew parseGalleryNew(JSONObject object) {
        GalleryNew gn = null;
        try {
            Log.i("", "JSON " +object.toString());
            gn = new GalleryNew();
            //parse before gallery
            gn.setId(object.getInt("id"));
            gn.setTitle(object.getString("title"));
            gn.setDate(sdf.parse(object.getString("date")));
            gn.setCountComment(object.getInt("count_comment"));
            gn.setCountLike(object.getInt("count_like"));
            gn.setMyLike(object.getInt("my_like"));
            gn.setAid(object.getInt("aid"));
            gn.setUserNickname(object.getString("user_nicename"));
            gn.setPhotoFull(object.getString("photo_full"));
            gn.setPhotoThump(object.getString("photo_thumb"));
            gn.setDisplayName(object.getString("display_name"));

            //parse before photos in gallery
            JSONArray ph = object.getJSONArray("photos");
            for (int j = 0; j < ph.length(); j++) {
                GalleryNew.PhotoDescription description = new GalleryNew.PhotoDescription();
                JSONObject obj = ph.getJSONObject(j);
                description.setUrl(obj.getString("photo"));
                description.setDate(obj.getString("date"));

                // Uses the same 1x1 fallback for missing or null dimensions as
                // parseBeforeResponse.
                if (obj.isNull("width") || obj.isNull("height")) {
                    description.setInformation(new ImageInformation(1, 1));
                } else {
                    description.setInformation(new ImageInformation(obj.getInt("width"), obj.getInt("height")));
                }
                gn.addPhoto(description);
            }

        } catch (JSONException e) {
            Log.e("parse before/after", "" + e.getMessage());
            gn = null;
        } catch (ParseException e) {
            e.printStackTrace();
            gn = null;
        }
        return gn;
    }


    /**
     * Unwraps "data" and hands it to parseGalleryNew. A missing "data" is logged and gives null,
     * as does any failure inside the delegate.
     */
    public static GalleryNew parseBeforeResponseDetail(String jsonResponse) {
        GalleryNew galleryNew = null;
        try {
            JSONObject obj = new JSONObject(jsonResponse).getJSONObject("data");
            galleryNew = parseGalleryNew(obj);
        } catch (JSONException e) {
            Log.e("parse before/after", "" + e.getMessage());
        }
        return galleryNew;
    }

    /**
     * Reads the same keys as parsePhotoResponseBeforeAfterGallery: "post_id" as the id and "img"
     * as the photo.
     */
    public static ArrayList<Photos> parsePhotoResponseGallery(String jsonResponse) {
        ArrayList<Photos> photos = null;
        try {
            photos = new ArrayList<>();
            JSONArray arr = new JSONObject(jsonResponse).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                Photos photo = new Photos();
                photo.setId(arr.getJSONObject(i).getInt("post_id"));
                photo.setTitle(arr.getJSONObject(i).getString("title"));
                photo.setDate(arr.getJSONObject(i).getString("date"));
                photo.setCountComment(arr.getJSONObject(i).getInt("count_comment"));
                photo.setCountLike(arr.getJSONObject(i).getInt("count_like"));
                photo.setMyLike(arr.getJSONObject(i).getInt("my_like"));
                photo.setPhoto(arr.getJSONObject(i).getString("img"));
                photos.add(photo);
            }
        } catch (JSONException e) {
            Log.e("parse photo response", "" + e.getMessage());
            photos = null;
        }
        return photos;
    }

    /**
     * A single photo under "data". Unlike the list parsers, the id comes from "id" and the image
     * from "photo", and vip and aid are not read. Any missing key gives null.
     */
    public static Photos parsePhotoResponseDetail(String jsonResponse) {
        Photos photos = null;
        try {
            JSONObject arr = new JSONObject(jsonResponse).getJSONObject("data");
            photos = new Photos();
            photos.setId(arr.getInt("id"));
            photos.setTitle(arr.getString("title"));
            photos.setDate(arr.getString("date"));
            photos.setCountComment(arr.getInt("count_comment"));
            photos.setCountLike(arr.getInt("count_like"));
            photos.setMyLike(arr.getInt("my_like"));
            photos.setPhoto(arr.getString("photo"));
            photos.setUserNickName(arr.getString("user_nicename"));
            photos.setDisplayName(arr.getString("display_name"));
            photos.setPhotoFull(arr.getString("photo_full"));
            photos.setPhotoThumb(arr.getString("photo_thumb"));
        } catch (JSONException e) {
            Log.e("parse photo response", "" + e.getMessage());
            photos = null;
        }
        return photos;
    }

}
