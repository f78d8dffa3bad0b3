/*
 * Reports the device's position to the API in one GET call built from an Android Location and a
 * session token.
 */
package com.training.service;

import android.content.Context;
import android.location.Location;

import com.training.utils.TempData;

public class LocationService extends QueryService{

    public LocationService(Context mContext) {
        super(mContext);
    }

    /**
     * The reply is discarded; the method returns once executeQuery returns or throws.
     */
    public void sendLocation(Location location,  String token) throws Exception {
        String request = createSendLocationRequest(location, token);
        executeQuery(request);
    }

    /**
     * Latitude and longitude are appended in Java's double text form, so 48.1 is written as 48.1
     * while very small values appear in exponent form, such as 1.0E-4 for 0.0001.
     */
    private String createSendLocationRequest(Location location, String token) {
        StringBuilder query= new StringBuilder();
        query.append("https://api.example/")
                .append("?")
                .append("api-method")
                .append("=")
                .append(Request.METHOD_SEND_LOCATION)
                .append("&")
                .append("token")
                .append("=")
                .append(token)
                .append("&")
                .append("latitude")
                .append("=")
                .append(location.getLatitude())
                .append("&")
                .append("longitude")
                .append("=")
                .append(location.getLongitude())
                .append("&")
                .append("lang")
                .append("=")
                .append(TempData.getInstance().getLanguage());
        return query.toString();
    }

    protected static class Request extends QueryService.Request {
        public static final String METHOD_SEND_LOCATION = "set_coordinates";
    }

}
