/*
 * Describes a screen to open plus named arguments for it. It is Serializable so GCMIntentService
 * can pass it to RootActivity as the "navigation" Intent extra. That only works while every value
 * put in the map is itself serializable.
 */
package com.training.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NavigationAction implements Serializable {
    /**
     * GCMIntentService maps a push's "screen" text to these names with toUpperCase and valueOf, so
     * these names must match the pushed values.
     */
    public enum Screen {
        GALLERY_POST,
        USER_PROFILE,
        ARTICLE_POST,
        MARKET_PRODUCT,
        WALLET_MAIN,
        WALLET_USERS
    }
    public class Argument {
        public static final String ID = "id";
        public static final String SHOP_ID = "shopId";
    }
    protected Screen mScreen;
    protected Map<String,Object> mArgs;

    public NavigationAction(Screen screen) {
        mScreen = screen;
        mArgs = new HashMap<>();
    }

    public void addArg(String key,Object value){
        // A repeated key replaces the earlier value.
        mArgs.put(key,value);
    }

    public Screen getScreen() {
        return mScreen;
    }

    public Map<String,Object> getArgs(){
        return mArgs;
    }
}
