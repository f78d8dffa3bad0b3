/*
 * Holds per-process session data in memory, in one lazily created singleton: a token, a language,
 * the user's Profile and three MyLists lists. Setters store the given references as they are, so a
 * list passed in stays shared with the caller.
 */
package com.training.utils;

import com.training.tracker.data.MyLists;
import com.training.tracker.data.Profile;

import java.util.ArrayList;

public class TempData {
    /**
     * Token and language start as empty strings, while the profile and the lists stay null until
     * set.
     */
    private String token = "";
    private String language = "";
    private Profile myProfile;

    private ArrayList<MyLists> listCountry;
    private ArrayList<MyLists> listStatus;
    private ArrayList<MyLists> listSport;

    private static volatile TempData instance = null;

    /**
     * Uses double-checked locking. The volatile field lets threads skip the lock once the instance
     * exists, and the second check inside the lock stops two threads from each creating one.
     */
    public static TempData getInstance() {
        if (instance == null) {
            synchronized (TempData.class) {
                if (instance == null) {
                    instance = new TempData();
                }
            }
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMyProfile(Profile myProfile) {
        this.myProfile = myProfile;
    }

    public Profile getMyProfile() {
        return myProfile;
    }

    public ArrayList<MyLists> getListCountry() {
        return listCountry;
    }

    public void setListCountry(ArrayList<MyLists> mListCountry) {
        this.listCountry = mListCountry;
    }

    public ArrayList<MyLists> getListStatus() {
        return listStatus;
    }

    public void setListStatus(ArrayList<MyLists> listStatus) {
        this.listStatus = listStatus;
    }

    public ArrayList<MyLists> getListSport() {
        return listSport;
    }

    public void setListSport(ArrayList<MyLists> listSport) {
        this.listSport = listSport;
    }
}
