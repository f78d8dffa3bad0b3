/*
 * Toggles whether a result is confirmed and keeps a text view in step with it. A click sends an
 * add-confirm GET request carrying the token, the result id and the current confirmed flag as 1 or
 * 0. On a reply without an error it flips the flag, stores the returned rating as the confirm
 * count and redraws. setDrawable is shared by the constructor and the reply handler, so the view's
 * background and count follow the Result fields. An error reply is shown as a short toast.
 */
package com.training.custom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
 * Слушатель для подтверждений результатов
 * 
 */
public class ResultConfirmListener implements View.OnClickListener {
	private Context ctx;
	private TextView tv;
	private Result r;

	public ResultConfirmListener(Context ctx, TextView tv, Result result) {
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
				// A null or empty reply is ignored, leaving the flag, the count and the view
				// unchanged.
				if (result != null && result.length() != 0) {
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					RatingResponse confirmResponse = gson.fromJson(result,
							RatingResponse.class);

					if (confirmResponse.hadError()) {
						Toast.makeText(ctx, confirmResponse.getError(),
								Toast.LENGTH_SHORT).show();
					} else {
						// The flag is flipped locally only after the server accepts the change.
						// The count is taken from the server's rating rather than counted up or
						// down here.
						r.setConfirmed(!r.getConfirmed());
						r.setConfirmCount(confirmResponse.getRating());
						setDrawable();
					}
				}
			}

		};

		// The flag sent is the state before the click, so an unconfirmed result sends 0. The flip
		// happens later, in onPostExecute.
		request.execute(
				ctx,
				AbstractAsyncRequestGet.TYPE_GET_OPERATION.ADD_CONFIRM,
				CodeRequestManager.codeConfirm(TempData.getInstance().getToken(), r.getId(),
						r.getConfirmed() ? 1 : 0));
	}

	private void setDrawable() {
		int res = R.drawable.approve_off_button;
		if (r.getConfirmed()) {
			res = R.drawable.approve_on_button;
		}

		// Setting a background resource can replace the view's padding, so the padding is saved
		// here and restored after the background is swapped.
		int bottom = tv.getPaddingBottom();
		int top = tv.getPaddingTop();
		int right = tv.getPaddingRight();
		int left = tv.getPaddingLeft();

		tv.setBackgroundResource(res);
		tv.setPadding(left, top, right, bottom);

		// Concatenating with an empty string passes text, not a number that setText could take as
		// a resource id.
		tv.setText("" + r.getConfirmCount());
	}

}
