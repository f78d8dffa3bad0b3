/*
 * Bean for one user as cached; through Entity its id is the row key, and the same type serves as a
 * message's sender and recipient and as a chat's partner.
 */
package com.training.model.db;

/**
 * Cached profile row (table profile). Booleans are stored as 1 or 0 by ProfileDAOImpl.
 */
public class Profile extends Entity {
    private String name;
    private String login;
    /**
     * Three picture fields are held side by side, each read and set on its own, so one can be null
     * while the others are filled.
     */
    private String photo;
    private String photoFull;
    private String photoThumb;
    /**
     * A plain boolean here; turning it into a stored number happens outside this class.
     */
    private boolean online;
    private boolean vip;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPhoto() {
        return this.photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoFull() {
        return this.photoFull;
    }

    public void setPhotoFull(String photoFull) {
        this.photoFull = photoFull;
    }

    public String getPhotoThumb() {
        return this.photoThumb;
    }

    public void setPhotoThumb(String photoThumb) {
        this.photoThumb = photoThumb;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isVip() {
        return this.vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
