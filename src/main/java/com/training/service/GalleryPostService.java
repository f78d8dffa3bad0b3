/*
 * Talks to the gallery part of the API: bumps a post, loads a page of posts, and loads one post's
 * details. The bump and details URLs are built here from the nested Request method names, while
 * the page URL comes from CodeRequestManager, driven by a filter choice. Page replies are parsed
 * by JsonParser and detail replies by a fresh GalleryPostDataEntityBuilder.
 */
package com.training.service;

import android.content.Context;

import com.training.service.builder.GalleryPostDataEntityBuilder;
import com.training.tracker.data.GalleryNew;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GalleryPostService extends QueryService {

    public GalleryPostService(Context mContext) {
        super(mContext);
    }

    /**
     * The response body is ignored, so the caller learns nothing from it beyond whether
     * executeQuery threw.
     */
    public void upPost(long postId, String token) throws Exception {
        String request = createUpPostRequest(token, postId);
        executeQuery(request);
    }

    public List<GalleryNew> loadPage(String search, String filter, int page, String token) throws Exception {
        String request = createLoadPageRequest(search, filter, page, token);
        String responce = executeQuery(request);
        final ArrayList<GalleryNew> result = JsonParser.parseBeforeResponse(responce);
        // The parsed list is reversed in place, so callers receive items in the opposite order to
        // the reply.
        Collections.reverse(result);
        for (GalleryNew gn : result) {
            // Display information is computed here, after parsing and reversal, so every returned
            // item already carries it.
            gn.calculatePhotoWallDisplayInformation(3);
        }
        return result;
    }

    public GalleryNew loadDetails(long id, String token) throws Exception {
        String request = createLoadGalleryDetailsRequest(token, id);
        String responce = executeQuery(request);

        JSONObject obj = new JSONObject(responce);
        // A missing or null data field yields null rather than an empty object, so callers must
        // check the result.
        if (obj.isNull("data")) {
            return null;
        }
        JSONObject data = obj.getJSONObject("data");
        GalleryPostDataEntityBuilder galleryPostDataEntityBuilder = new GalleryPostDataEntityBuilder();
        return galleryPostDataEntityBuilder.build(data);
    }

    private String createUpPostRequest(String token, long postId) {

        StringBuilder query = new StringBuilder();
        query.append("https://api.example/")
                .append("?")
                .append("api-method")
                .append("=")
                .append(Request.METHOD_UP_POST)
                .append("&")
                .append("token")
                .append("=")
                .append(token)
                .append("&")
                .append("post_id")
                .append("=")
                .append(postId)
                .append("&")
                .append("lang")
                .append("=")
                .append(TempData.getInstance().getLanguage());
        return query.toString();
    }

    private String createLoadGalleryDetailsRequest(String token, long postId) {
        StringBuilder query = new StringBuilder();
        query.append("https://api.example/")
                .append("?")
                .append("api-method")
                .append("=")
                .append(Request.METHOD_LOAD_POST)
                .append("&")
                .append("token")
                .append("=")
                .append(token)
                .append("&")
                .append("post_id")
                .append("=")
                .append(postId)
                .append("&")
                .append("lang")
                .append("=")
                .append(TempData.getInstance().getLanguage());
        return query.toString();
    }

    protected String createLoadPageRequest(String search, String filter, int page, String token) {
        // A null filter leaves all five flags null; any other value sets each flag to whether it
        // equals that flag's name, so filtr_my gives my true and the other four false, and an
        // unknown string gives all five false.
        Boolean all= filter == null ? null : "filtr_all".equals(filter);
        Boolean my = filter == null ? null : "filtr_my".equals(filter);
        Boolean friends = filter == null ? null : "filtr_following".equals(filter);
        Boolean male = filter == null ? null : "filtr_male".equals(filter);
        Boolean female = filter == null ? null : "filtr_female".equals(filter);

        return CodeRequestManager.codeBefore(token, page, search, all, my, friends, male, female);
    }

    protected static class Request extends QueryService.Request {
        public static final String METHOD_UP_POST = "gallery_post_up";
        public static final String METHOD_LOAD_POST = "photo_gallery_detail";

    }
}
