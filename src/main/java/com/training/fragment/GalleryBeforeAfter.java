/*
 * Gallery of a user's before/after photos. It requests pages with BEFORE_USER and opens a photo's
 * details through a BEFORE request. The details are handed to the parent TrainingFragment with a
 * listener that copies the updated counts back into the list. A like also updates every other
 * entry in the list with the same id.
 */
package com.training.fragment;

import android.view.View;

import com.training.tracker.data.GalleryNew;
import com.training.tracker.data.Photos;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.util.ArrayList;

public class GalleryBeforeAfter extends Gallery {


	public static GalleryBeforeAfter newInstance(int userId) {
		GalleryBeforeAfter f = new GalleryBeforeAfter();
		// userId is set on the field rather than in arguments; onSaveInstanceState carries it
		// across recreation.
		f.userId = userId;
		return f;
	}

	@Override
	protected void loadMorePhoto() {
		super.loadMorePhoto();
		new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.BEFORE_USER,
				CodeRequestManager.codeBeforeUser(TempData.getInstance().getToken(), userId, currentPage));
	}

	@Override
	protected void moveToDetail(Photos model) {

		// The spinner stays visible until DetailAsynckRequestGet hides it, whether the request
		// succeeds or not.
		loadingLayout.setVisibility(View.VISIBLE);
		new DetailAsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.BEFORE, CodeRequestManager.codeUserBeforeDetail(TempData
				.getInstance().getToken(), model.getId()));
	}
	
	@Override
	protected void updateLikeView(Photos model) {
		super.updateLikeView(model);
		// The same photo id can appear more than once in the list, so the count and like state
		// just toggled on model are copied to each other entry with that id.
		for (Photos photos : mPhoto) {
			if(photos != model && photos.getId() == model.getId()){
				photos.setCountLike(model.getCountLike());
				photos.setMyLike(model.isMyLike()?1:0);
			}
		}
	}

	private class DetailAsynckRequestGet extends AbstractAsyncRequestGet {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);

			if (result != null) {
				final GalleryNew moved = JsonParser.parseBeforeResponseDetail(result);
				if (moved != null) {
					if (!isDetached()) {
						((TrainingFragment) getParentFragment()).showBeforeDetails(moved, new DetailListener() {
							
							@Override
							public void onRefresh() {
								// Copies the counts and like state from the parsed detail object
								// into every list entry with its id, then redraws the counters for
								// the current page.
								for (Photos photo : mPhoto) {
									if (photo.getId() == moved.getId()) {
										photo.setCountComment(moved.getCountComment());
										photo.setCountLike(moved.getCountLike());
										photo.setMyLike(moved.isMyLike()?1:0);
									}
								}
									updateCurrentItem();
								
							}
						});

					}

				}

			}
		}
	}

	@Override
	protected ArrayList<Photos> parsePhotos(String result) {
		return JsonParser.parsePhotoResponseBeforeAfterGallery(result);

	}

}
