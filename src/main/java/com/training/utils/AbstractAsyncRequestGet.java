package com.training.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.training.programs.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * A GET of one API URL. Run it with execute(Context, TYPE_GET_OPERATION, String url); the body of
 * a 2xx answer, {"error": ...} bodies included, reaches onPostExecute as it is, and anything
 * else (a failed connection, another status, a bad URL) gives null. Subclasses read
 * typeOperation and context in onPostExecute to know what was asked.
 */
public class AbstractAsyncRequestGet extends AsyncTask<Object, Void, String> {

	private static final String LOG = "AbstractAsyncRequestGet";

	/**
	 * What a request was for; the URL itself comes from CodeRequestManager.
	 */
	public enum TYPE_GET_OPERATION {
		AUTH, REGISTRATION, I, USERS, ADD_FRIEND, DEL_FRIEND, LIST_COUNTRY, LIST_STATUS,
		LIST_SPORT, CHATS, DELETE_CHAT, POSTS, POST_DETAIL, PHOTO, BEFORE, BEFORE_USER,
		GALERY_USER, DELETE_POST, LIKE, ADD_CONFIRM, LOAD_COMMENTS, NEW_COMMENT, DELETE_COMMENT,
		SHARE_ENTRY, BUY_VIP, SET_VIP_MSG, ADD_MORD
	}

	protected Context context;
	protected TYPE_GET_OPERATION typeOperation;

	/**
	 * params: the Context, the TYPE_GET_OPERATION and the URL, in this order.
	 */
	@Override
	protected String doInBackground(Object... params) {
		context = (Context) params[0];
		typeOperation = (TYPE_GET_OPERATION) params[1];
		String url = (String) params[2];

		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Constant.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Constant.CONNECTION_TIMEOUT);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);

			HttpGet get = new HttpGet(url);
			get.setHeader("Content-Type", "application/json;charset=UTF-8");
			get.setHeader("Client-Type", "mobileweb");
			if (context != null) {
				get.setHeader("Client-Version", context.getString(R.string.version_name));
			}
			// the token and the password are masked in the log
			Log.i(LOG, typeOperation + " " + url.replaceAll("(token|pwd)=[^&]*", "$1=***"));

			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			client.getConnectionManager().shutdown();

			if (status < 200 || status >= 300) {
				Log.w(LOG, typeOperation + " answered " + status);
				return null;
			}
			return body;
		} catch (Exception e) {
			Log.w(LOG, typeOperation + " failed: " + e.getMessage());
			return null;
		}
	}

}
