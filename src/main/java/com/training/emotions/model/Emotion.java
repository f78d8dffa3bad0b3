package com.training.emotions.model;

import android.graphics.drawable.Drawable;

/**
 * One smile or sticker of the server's emoticon set. The code (e.g. ":xx:") is what goes into
 * the message text; the image is the file at EmotionStorage.getResourcesEmotionPath() + path,
 * loaded into drawable on first use.
 */
public class Emotion {

    public enum Type {
        SMILE, STICKER
    }

    private String code;
    private String path;
    private boolean available;
    private Type type;
    private Drawable drawable;

    public Emotion() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * File name relative to the unpacked resources directory.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Unavailable emotions are still known by code (old messages show them) but are not offered
     * in the panel.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Null until EmotionStorage.getEmotionModel has loaded the image, or when the file is missing.
     */
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
