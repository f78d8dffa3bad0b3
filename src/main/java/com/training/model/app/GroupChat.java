/*
 * Holds one group chat theme, filled field by field through its setters; every field can be read
 * back except the language, which has a setter only, so nothing in this class hands it out again.
 */
package com.training.model.app;

/**
 * A group chat theme: its name, description, picture, language and how many people watch it.
 */
public class GroupChat {
    /**
     * A long, unlike the int ids some other models use.
     */
    private long mId;
    private String mName;
    private String mDescription;
    private String mImgUrl;
    private String mLang;
    /**
     * Kept exactly as set; nothing here holds it at zero or above.
     */
    private int mWatching;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public int getWatching() {
        return mWatching;
    }

    public void setWatching(int watching) {
        mWatching = watching;
    }
}
