package com.training.service.net.rest;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

/**
 * The RoboSpice service that runs the app's Retrofit requests (GetAdvertRequest), reading the
 * answers with Gson.
 */
public class GymRetrofitSpiceService extends RetrofitGsonSpiceService {

    private static final String SERVER_URL = "http://api.example";

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(AdRestService.class);
    }

    @Override
    protected String getServerUrl() {
        return SERVER_URL;
    }
}
