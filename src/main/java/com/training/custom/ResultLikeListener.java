/*
 * Toggles whether a result is liked and keeps a text view showing the like state and count. A
 * click sends a LIKE GET request with the token, the result id and the current liked flag as 1 or
 * 0. On a reply without an error it flips the flag, takes the returned rating as the like count
 * and redraws through setDrawable, which the constructor also calls.
 */
package com.training.custom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.training.RootActivity;
import com.training.programs.R;
import com.training.tracker.data.RatingResponse;
import com.training.tracker.data.Result;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.TempData;

/**
 * Слушатель для лайков для результатов
 * 
 */
public class ResultLikeListener implements View.OnClickListener {
	private Context ctx;
	private TextView tv;
	private Result r;

	public ResultLikeListener(Context ctx, TextView tv, Result result) {
		this.ctx = ctx;
		this.tv = tv;
		this.r = result;
		setDrawable();
	}

	@Override
	public void onClick(View v) {

		RootActivity.checkAndShowLoadPhotoDialog(ctx);

		AbstractAsyncRequestGet request = new AbstractAsyncRequestGet() {

			@Override
			protected void onPostExecute(String result) {
				// The base handler runs before the reply is parsed.
				super.onPostExecute(result);
				// A null or empty response is skipped. An error response changes nothing and, unlike
				// confirmations, shows no message.
				if (result != null && result.length() != 0) {
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					RatingResponse confirmResponse = gson.fromJson(result,
							RatingResponse.class);

					if (!confirmResponse.hadError()) {
						// The flag changes only after the server confirms, and the count is
						// replaced by the server's rating rather than adjusted locally.
						r.setLiked(!r.getLiked());
						r.setLikeCount(confirmResponse.getRating());
						setDrawable();
					}
				}
			}

		};

		// The flag sent is the value before the click; the flip waits for the reply.
		request.execute(ctx, AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE, CodeRequestManager.codeLike(TempData.getInstance()
				.getToken(), r.getId(), r.getLiked() ? 1 : 0));
	}

	private void setDrawable() {
		int res = R.drawable.like_off_button;
		if (r.getLiked()) {
			res = R.drawable.like_on_button;
		}

		// The padding is captured before the background swap, because a new background resource
		// can reset padding.
		int bottom = tv.getPaddingBottom();
		int top = tv.getPaddingTop();
		int right = tv.getPaddingRight();
		int left = tv.getPaddingLeft();

		tv.setBackgroundResource(res);
		tv.setPadding(left, top, right, bottom);

		// An empty-string prefix makes this a text value, not a resource id.
		tv.setText("" + r.getLikeCount());
	}
}
