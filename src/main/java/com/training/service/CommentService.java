/*
 * Fetches, adds and removes comments on topics and on market products through one HTTP API, by
 * building GET query URLs and passing them to the inherited executeQuery. Each public topic or
 * product method just picks an api-method name from the nested Request class and the name of the
 * id parameter, then delegates to a shared getComments, addComment or remove path. Replies are
 * parsed with org.json: comment lists go through one CommentBuilder held by the service, and an
 * add returns the new comment's id. Every URL ends with the current language read from the
 * TempData singleton.
 */
package com.training.service;

import android.content.Context;
import android.net.Uri;

import com.training.model.app.Comment;
import com.training.service.builder.CommentBuilder;
import com.training.utils.TempData;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentService extends QueryService {

    /**
     * One builder instance is reused by every getComments call on this service.
     */
    private CommentBuilder mCommentBuilder = new CommentBuilder();

    public CommentService(Context context) {
        super(context);
    }

    public List<Comment> getTopicComments(String token, long topicId, int page) throws Exception {
        return getComments(token, topicId, page, Request.METHOD_GET_TOPIC_COMMENTS, "id");
    }

    public List<Comment> getProductComments(String token, long productId, int page) throws Exception {
        // Product comments are keyed by product_id, while topic comments use the plain id
        // parameter; the task name tells the server which kind is meant.
        return getComments(token, productId, page, Request.METHOD_GET_PRODUCT_COMMENTS, "product_id");
    }

    /**
     * Builds the URL, runs it, and turns the reply's data array into comments. When data is absent
     * or JSON null the result is an immutable empty list, so callers must not add to it; a reply
     * that is not a JSON object makes the JSONObject constructor throw.
     */
    public List<Comment> getComments(String token, long id, int page, String task, String idArgName) throws Exception {
        String query = createGetCommentsRequest(token, id, page, task, idArgName);
        String result = executeQuery(query);

        JSONObject obj = new JSONObject(result);
        if (obj.isNull("data")) {
            return Collections.emptyList();
        }
        JSONArray data = obj.getJSONArray("data");
        return mCommentBuilder.build(data);
    }

    public void removeTopicComment(String token, long commentId) throws Exception {
        executeQuery(createRemoveCommentRequest(token, commentId, Request.METHOD_REMOVE_TOPIC_COMMENT, "id"));
    }

    public void removeProductComment(String token, long commentId) throws Exception {
        // Product comment removal names its parameter comment_id, unlike topic removal, which
        // sends the comment id as id.
        executeQuery(createRemoveCommentRequest(token, commentId, Request.METHOD_REMOVE_PRODUCT_COMMENT, "comment_id"));
    }

    public long addTopicComment(String token, long topicId, String content) throws Exception {
        return addComment(token, topicId, content, Request.METHOD_ADD_TOPIC_COMMENT, "id");
    }

    public long addProductComment(String token, long productId, String content) throws Exception {
        return addComment(token, productId, content, Request.METHOD_ADD_PRODUCT_COMMENT, "product_id");
    }

    public long addComment(String token, long id, String content, String task, String idArgName) throws Exception {
        String query = codeAddNewCommentRequest(token, id, content, task, idArgName);
        String result = executeQuery(query);

        JSONObject obj = new JSONObject(result);
        // The new comment's id is read from the id field of the top-level reply object; getLong
        // throws if that field is missing.
        return obj.getLong(Response.COMMENT_ID);
    }

    private String createGetCommentsRequest(String token, long id, int page, String task, String idArgName) {
        final StringBuilder query = new StringBuilder();
        query.append("https://api.example/").append("?").append("api-method").append("=").append(task)
                .append("&").append("token").append("=").append(token)
                .append("&").append(idArgName).append("=").append(id)
                .append("&").append("page").append("=").append(page)
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return query.toString();
    }

    private String createRemoveCommentRequest(String token, long commentId, String task, String idArgName) {
        final StringBuilder query = new StringBuilder();
        query.append("https://api.example/").append("?").append("api-method").append("=").append(task)
                .append("&").append("token").append("=").append(token)
                .append("&").append(idArgName).append("=").append(commentId)
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return query.toString();
    }

    /**
     * Static, so it needs no service instance. Content goes through Uri.encode, which
     * percent-encodes spaces, ampersands and non-ASCII text so the comment stays one query value;
     * for example a&b becomes a%26b.
     */
    public static String codeAddNewCommentRequest(String token, long id, String content, String task, String idArgName) {
        StringBuilder query = new StringBuilder();
        query.append("https://api.example/").append("?").append("api-method").append("=").append(task)
                .append("&").append("token").append("=").append(token)
                .append("&").append(idArgName).append("=").append(id)
                .append("&").append("content").append("=").append(Uri.encode(content))
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return query.toString();
    }

    /**
     * Values for the api-method parameter; the topic and product sets sit side by side so each
     * public method pairs one of them with its id parameter name.
     */
    protected static class Request extends QueryService.Request {
        public static final String METHOD_GET_TOPIC_COMMENTS = "comments";
        public static final String METHOD_REMOVE_TOPIC_COMMENT = "del_comment";
        public static final String METHOD_ADD_TOPIC_COMMENT = "add_comment";

        public static final String METHOD_GET_PRODUCT_COMMENTS = "market_product_comments";
        public static final String METHOD_REMOVE_PRODUCT_COMMENT = "market_product_del_comment";
        public static final String METHOD_ADD_PRODUCT_COMMENT = "market_product_add_comment";
    }

    protected static class Response extends QueryService.Response {
        public static final String COMMENT_ID = "id";
    }
}
