/*
 * Mutable holder for one group chat message, including its author, optional recipient, content,
 * type and display flags. It has no constructor arguments, so every field starts at the Java
 * default (0, null or false) until its setter is called. The message type comes from the database
 * Message model.
 */
package com.training.model.app;

import com.training.model.db.Message;

import java.util.Date;

public class GroupChatMessage {
    /**
     * Equals the default value of mRecipientId, so a message whose recipient is never set already
     * carries this value.
     */
    public static final long EMPTY_RECIPIENT_ID = 0;
    private long mId;
    private  long mThemeId;
    private  Date mDate;
    private  long mAuthorId;
    private String mAuthorName;
    private long mRecipientId;
    private String mRecipientName;
    private String mContent;
    private  String mData;
    /**
     * Null until setType is called.
     */
    private Message.Type mType;
    /**
     * False unless setMy(true) is called.
     */
    private boolean mMy;

    private String mUserPhoto;
    /**
     * False unless setVip(true) is called.
     */
    private boolean mVip;

    public long getId() {
        return mId;
    }

    public void setId(long id) {this.mId = id;}

    public long getThemeId() {
        return mThemeId;
    }

    public void setThemeId(long themeId) {
        this.mThemeId = themeId;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        // The same Date object is stored and later returned, so changing it elsewhere also changes
        // this message.
        this.mDate = date;
    }

    public long getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(long authorId) {
        this.mAuthorId = authorId;
    }

    public String getAuthorName() {return mAuthorName;}

    public void setAuthorName(String author_name) {
        this.mAuthorName = author_name;
    }

    public long getRecipientId() {return mRecipientId;}

    public void setRecipientId(long recipientId) {
        mRecipientId = recipientId;
    }

    public String getRecipientName() {return mRecipientName;}

    public void setRecipientName(String recipientName) {
        mRecipientName = recipientName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public Message.Type getType() {
        return mType;
    }

    public void setType(Message.Type type) {
        mType = type;
    }

    public boolean isMy() {
        return mMy;
    }

    public void setMy(boolean isMy) {
        mMy = isMy;
    }

    public String getUserPhoto() { return mUserPhoto;}

    public void setUserPhoto(String userPhoto) {
        mUserPhoto = userPhoto;
    }

    public boolean isVip(){return mVip;}

    public void setVip(boolean vip){mVip = vip;}
}
