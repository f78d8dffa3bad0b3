/*
 * Base class for the service classes. It holds the Context and performs the single HTTP GET that
 * every subclass uses, returning the response body as a string. Subclasses extend the nested
 * Request and Response to add method names and keys on top of API_URL and DATA. A request fails
 * with an exception on a status other than 200 or 201, or when the body is a JSON object carrying
 * an "error" key.
 */
package com.training.service;

import android.content.Context;
import android.util.Log;

import com.training.programs.R;
import com.training.utils.Constant;
import com.training.utils.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class QueryService {

    protected static class Request {
        public static final String SERVER = "https://api.example/";
        public static final String API_URL = SERVER + "?api-method=";
    }

    protected static class Response {
        public static final String DATA = "data";
    }

    /**
     * May be null. executeQuery checks it before reading the version string.
     */
    protected Context mContext;

    public QueryService(final Context context) {
        this.mContext = context;
    }

    /**
     * A new client is built on every call, and the connect and socket-read timeouts both use the
     * same constant.
     */
    protected String executeQuery(final String requestUrl) throws Exception {
        final HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, Constant.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Constant.CONNECTION_TIMEOUT);

        final DefaultHttpClient client = new DefaultHttpClient(httpParameters);

        final HttpGet httpget = new HttpGet(requestUrl);
        httpget.setHeader("Content-Type", "application/json;charset=UTF-8");
        httpget.setHeader("Client-Type", "mobileweb");

        if (mContext != null) {
            httpget.setHeader("Client-Version", mContext.getString(R.string.version_name));
        }

        // the auth token is masked in the log
        Log.i("REQUEST", httpget.getURI().toString().replaceAll("token=[^&]*", "token=***"));

        final HttpResponse res = client.execute(httpget);

        // The body is read before the status check so that an error body can become the exception
        // message.
        final String strRes = Utility.generateString(res.getEntity().getContent());

        final int statusCode = res.getStatusLine().getStatusCode();

        // Only 200 and 201 count as success. A 404, for example, throws with the body text as its
        // message.
        if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED) {
            throw new Exception(strRes);
        } else {
            // Bodies that are JSON arrays, such as the filter or shop-list replies, fail to parse
            // as an object. They are then returned unchanged through the JSONException branch.
            try {
                final JSONObject responseObj = new JSONObject(strRes);
                if (responseObj.has("error")) {
                    throw new Exception(responseObj.getString("error"));
                }
            } catch (JSONException e) {
                // not a JSON object, the raw response is returned
            } catch (Exception ex) {
                // Rethrows the exception built from the "error" value so that it reaches the
                // caller and is not absorbed by the JSONException branch.
                throw ex;
            }
        }

        // The raw string is returned, and each caller parses it again into the shape it expects.
        return strRes;
    }
}
