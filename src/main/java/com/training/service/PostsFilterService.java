/*
 * Loads post filter rubrics and sub-rubrics in one API call and returns the rubrics with their
 * sub-rubric lists filled in. The Rubric and Sub Rubric arrays are parsed separately by
 * PostsFilterDataEntityBuilder, then joined by id.
 */
package com.training.service;

import android.content.Context;
import android.util.Log;

import com.training.model.app.filter.SimpleFilter;
import com.training.service.builder.PostsFilterDataEntityBuilder;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostsFilterService extends QueryService {

    public PostsFilterService(Context context) {
        super(context);
    }

    public List<SimpleFilter> getFilters(String token) throws Exception {
        String query = createGetFilterRequest(token);
        String result = executeQuery(query);
        Log.i("Res", result);
        JSONObject jsonResult = new JSONObject(result);
        // Both arrays must be in the reply; getJSONArray throws if either key is missing or not an
        // array.
        List<SimpleFilter> rubrics = parseFilter(jsonResult.getJSONArray(Response.RUBRIC));
        List<SimpleFilter> subRubrics = parseFilter(jsonResult.getJSONArray(Response.SUB_RUBRIC));

        // Replace each rubric's sub-rubric stubs with the full entries, matched by id
        Map<Long, SimpleFilter> fullSubRubrics = new HashMap<>();
        // Keyed by id, so if two sub-rubrics share an id the later one in the array wins.
        for (SimpleFilter subRubric : subRubrics) {
            fullSubRubrics.put(subRubric.getId(), subRubric);
        }
        for (SimpleFilter rubric : rubrics) {
            // The rebuilt list keeps each rubric's original order and count; a stub whose id has
            // no full entry is stored as null.
            List<SimpleFilter> subRubricsFill = new ArrayList<>(rubric.getSubFilters().size());
            for (SimpleFilter subRubric : rubric.getSubFilters()) {
                subRubricsFill.add(fullSubRubrics.get(subRubric.getId()));
            }
            rubric.setSubFilters(subRubricsFill);
        }
        return rubrics;
    }

    /**
     * A new builder is made per call, so the two parses share no builder state.
     */
    protected List<SimpleFilter> parseFilter(JSONArray jsonFilters) throws Exception {

        PostsFilterDataEntityBuilder filterBuilder = new PostsFilterDataEntityBuilder();
        return filterBuilder.build(jsonFilters);
    }

    private String createGetFilterRequest(String token) {
        StringBuilder query = new StringBuilder();
        query.append("https://api.example/").append("?").append("api-method").append("=").append(Request.METHOD_FILTER)
                .append("&").append("token").append("=").append(token).append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return query.toString();
    }

    public static class Request extends QueryService.Request {
        public static final String METHOD_FILTER = "articles_get_filters";
    }

    protected static class Response extends QueryService.Response {
        public static final String RUBRIC = "Rubric";
        public static final String SUB_RUBRIC = "Sub Rubric";
    }

}
