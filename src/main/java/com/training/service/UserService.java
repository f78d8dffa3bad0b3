/*
 * Wraps the user-related API calls: the users line, adding a top entry, loading the own profile,
 * and blocking or unblocking a user. Block and unblock send the same method name and differ only
 * in the action parameter. Beyond executeQuery's own checks, these two also require a "result"
 * field and throw when it reads "error". loadProfile parses its reply with JsonParser rather than
 * an entity builder.
 */
package com.training.service;

import android.content.Context;
import android.net.Uri;

import com.training.service.builder.UserDataEntityBuilder;
import com.training.tracker.data.Profile;
import com.training.tracker.data.User;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.util.List;

import org.json.JSONObject;

public class UserService extends QueryService {
    /**
     * Created once in the constructor and reused for every users-line call.
     */
    private UserDataEntityBuilder mUserDataEntityBuilder;

    public static class Request extends QueryService.Request {
        public static final String METHOD_USER_LINE = "users_line";
        public static final String METHOD_BLOCK = "blacklist";
        /**
         * Both constants hold "blacklist", and the action parameter chooses between block and
         * unblock.
         */
        public static final String METHOD_UNBLOCK = "blacklist";
    }

    public UserService(final Context context) {
        super(context);
        mUserDataEntityBuilder = new UserDataEntityBuilder();
    }

    public List<User> getUsersLine(final String token) throws Exception {
        final String result = executeQuery(createGetUsersLineRequest(token));
        final JSONObject obj = new JSONObject(result);
        // getJSONArray throws when data is missing or null, whereas ProductService returns an
        // empty list in that case.
        return mUserDataEntityBuilder.build(obj.getJSONArray(Response.DATA));
    }

    public void addToTop(final String token, final String topType, final String comment) throws Exception {
        executeQuery(createAddToTopRequest(token, topType, comment));
    }

    public Profile loadProfile(String token) throws Exception {
        // The value -1 tells createLoadProfileRequest to leave out user_id, so the request fetches
        // the signed-in user's own profile.
        final String result = executeQuery(createLoadProfileRequest(token, -1));
        return JsonParser.parseProfileResponse(result);
    }

    public void blockUser(final long userId, final String token) throws Exception {
        final String result = executeQuery(createBlockUserRequest(userId, token));
        // getString throws if "result" is absent. The comparison ignores case, so "ERROR" also
        // throws, and it throws an exception with no message.
        if (new JSONObject(result).getString("result").equalsIgnoreCase("error")) {
            throw new Exception();
        }
    }

    public void unblockUser(final long userId, final String token) throws Exception {
        final String result = executeQuery(createUnblockUserRequest(userId, token));
        if (new JSONObject(result).getString("result").equalsIgnoreCase("error")) {
            throw new Exception();
        }
    }

    private String createBlockUserRequest(final long userId, final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_BLOCK);
        // The action is appended right after the method name, before user_id.
        sb.append("&action=block");
        sb.append("&user_id=").append(userId);
        sb.append("&token=").append(token);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createUnblockUserRequest(final long userId, final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_UNBLOCK);
        sb.append("&action=unblock");
        sb.append("&user_id=").append(userId);
        sb.append("&token=").append(token);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createGetUsersLineRequest(final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_USER_LINE);
        sb.append("&token=").append(token);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createAddToTopRequest(final String token, final String topType, final String comment) {
        // Only the comment text is URI-encoded, so "hi there" is sent as "hi%20there".
        return new StringBuilder().append(Request.API_URL).append("add_mord")
                .append("&token=").append(token)
                .append("&comment=").append(Uri.encode(comment))
                .append("&type=").append(topType)
                .append("&lang=").append(TempData.getInstance().getLanguage())
                .toString();
    }

    private String createLoadProfileRequest(final String token, final int id) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append("profile");
        sb.append("&token=").append(token);
        // -1 is the sentinel for the own profile. Any other id, including 0, adds user_id.
        if (id != -1) {
            sb.append("&user_id=").append(id);
        }
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        // the auth token is masked in the output
        System.out.println(sb.toString().replaceAll("token=[^&]*", "token=***"));
        // Only the printed copy is masked, and the returned URL still carries the full token.
        return sb.toString();
    }
}
