/*
 * Describes one result entry with its author details and its like and confirm counters. Gson
 * SerializedName annotations map differently named JSON keys onto fields. Instances order by id.
 * Entry turns the workout figures into display text, and List wraps an array of results under a
 * data key.
 */
package com.training.tracker.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.training.programs.R;

import java.io.Serializable;
import java.util.Date;

public class Result implements Comparable<Result>, Serializable {

    /**
     * Stays -1, like userId, when the source data does not set it.
     */
    private int id = -1;

    @SerializedName("aid")
    private int userId = -1;

    private String name = "";
    private Date date = null;
    private Entry result = null;

    @SerializedName("display_name")
    private String user_comment = "";

    @SerializedName("user_nicename")
    private String username = "";

    @SerializedName("photo_thumb")
    private String user_photo = "";

    @SerializedName("user_gender")
    private String sex = "";

    @SerializedName("vip")
    private int isVip;

    private int count_like = 0;

    @SerializedName("confirm_model")
    private int count_confirm = 0;

    private int count_comment = 0;

    /**
     * Integer flags where any non-zero value means true; the setters below store only 1 or 0.
     */
    private int my_like = 0;
    private int my_confirm = 0;
    private String location;

    public int getId() {
        return id;
    }

    public int getUserId() { return userId; }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public Entry getResult() {
        return result;
    }

    public String getUserComment() {
        return user_comment;
    }

    public String getUserName() {
        return username;
    }

    public String getUserSex() {
        return sex;
    }

    public String getUserPhoto() {
        return user_photo;
    }

    public int getLikeCount() {
        return count_like;
    }

    public int getConfirmCount() {
        return count_confirm;
    }

    public void setLikeCount(int likeCount) {
        this.count_like = likeCount;
    }

    public void setConfirmCount(int confirmCount) {
        this.count_confirm = confirmCount;
    }

    public int getCommentCount() {
        return count_comment;
    }

    public boolean getLiked() {
        return my_like != 0;
    }

    public boolean getConfirmed() {
        return my_confirm != 0;
    }

    public void setLiked(boolean liked) {
        my_like = (liked ? 1 : 0);
    }
    public void setConfirmed(boolean confirmed) {
        my_confirm = (confirmed ? 1 : 0);
    }

    public boolean isVip() {
        return isVip == 1;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip ? 1 : 0;
    }

    /**
     * Orders results by ascending id.
     */
    @Override
    public int compareTo(Result result) {
        return id - result.id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public static class Entry implements Serializable {
        private float weight = 0;
        private int quantity = 0;
        private float distance = 0;
        private String time;
        private String weight_unit;
        private String distance_unit;

        /**
         * Appends each non-zero figure followed by a space, then the time with no trailing space.
         * Example: weight 50 with unit kg and quantity 10 gives "50.0 kg 10 " plus the
         * repeated-times text and a space. All zeros and no time give an empty string.
         */
        public String createString(Context ctx) {
            String workout = "";
            if (weight != 0)
                workout += weight + " " + weight_unit + " ";

            if (quantity != 0) {
                try {
                    workout += quantity + " " + ctx.getResources().getString(R.string.repeated_times) + " ";
                } catch (Exception e) {
                    workout += quantity + "x ";
                }
            }

            if (distance != 0)
                workout += distance + " " + distance_unit + " ";

            if (time != null && time.length() != 0) {
                workout += time;
            }

            return workout;
        }

    }

    /**
     * Holder for a JSON object whose data field is an array of results; data stays null until
     * filled.
     */
    public static class List {
        public Result[] data = null;
    }
}
