/*
 * Immutable event that names a screen to open together with an id and a shop id, both stored as
 * given and possibly null.
 */
package com.training.event;

public class OpenScreenEvent {

    public enum Screen {
        ARTICLE_POST, GALLERY_POST, USER_PROFILE, WALLET_MAIN, WALLET_USERS, MARKET_PRODUCT
    }

    private Screen mScreen;
    private String mId;
    private String mShopId;

    public OpenScreenEvent(Screen screen, String id, String shopId) {
        mScreen = screen;
        mId = id;
        mShopId = shopId;
    }

    public Screen getScreen() {
        return mScreen;
    }

    public String getId() {
        return mId;
    }

    public String getShopId() {
        return mShopId;
    }
}
