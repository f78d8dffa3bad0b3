package com.training.model.app;

import java.util.Date;

/**
 * One comment under a post, photo, result or product. A comment added on the device has no
 * server date yet; its local creation time is kept in llc instead.
 */
public class Comment {
    private int id;
    private String author;
    private Date date;
    private String content;
    private int aid;
    private boolean isVip;
    private boolean my;
    private String photoThumb;
    private long llc;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The author's user id.
     */
    public int getAid() {
        return this.aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public boolean isVip() {
        return this.isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    /**
     * True when the signed-in user wrote the comment.
     */
    public boolean isMy() {
        return this.my;
    }

    public void setMy(boolean my) {
        this.my = my;
    }

    public String getPhotoThumb() {
        return this.photoThumb;
    }

    public void setPhotoThumb(String photoThumb) {
        this.photoThumb = photoThumb;
    }

    /**
     * Local creation time in milliseconds, shown while the date is null.
     */
    public long getLlc() {
        return this.llc;
    }

    public void setLlc(long llc) {
        this.llc = llc;
    }
}
