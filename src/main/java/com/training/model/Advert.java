package com.training.model;

/**
 * One native advert of the mopub answer, read by Gson. A tap either opens a screen of the app
 * (action SCREEN: screen names an OpenScreenEvent.Screen, id and shop say what to show) or a
 * link (action LINK: url).
 */
public class Advert {

    public enum Action {
        SCREEN,
        LINK
    }

    private String id;
    private String title;
    private String description;
    private String image;
    private String icon;
    private String actionDescription;
    private Action action;
    private String screen;
    private String shop;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public Action getAction() {
        return action;
    }

    public String getScreen() {
        return screen;
    }

    public String getShop() {
        return shop;
    }

    public String getUrl() {
        return url;
    }
}
