/*
 * Declares the Retrofit call that returns all adverts as a map, which callers index by advert id,
 * selected by a lang query parameter.
 */
package com.training.service.net.rest;

import com.training.model.Advert;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AdRestService {

    @GET("/?api-method=mopub")
    Map<String, Advert> getAdverts(@Query("lang") String language) throws Exception;

}
