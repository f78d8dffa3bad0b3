/*
 * Gallery of one user's photos. It requests pages with GALERY_USER and opens a photo's details
 * through a PHOTO request by id. The details are handed to the parent TrainingFragment's
 * showPhotoDetails, with a refresh listener that copies the updated counts back into matching list
 * entries. newInstance sets the user whose photos are loaded.
 */
package com.training.fragment;

import android.view.View;

import com.training.tracker.data.Photos;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.util.ArrayList;

public class GalleryUser extends Gallery {

	@Override
	protected void loadMorePhoto() {
		super.loadMorePhoto();
		// Requests currentPage. The result is parsed by parsePhotoResponseGallery through
		// AsynckRequestGet.
		new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.GALERY_USER,
				CodeRequestManager.codeUserGallery(TempData.getInstance().getToken(), userId, currentPage));
	}

	@Override
	protected ArrayList<Photos> parsePhotos(String result) {
		return JsonParser.parsePhotoResponseGallery(result);
	}

	@Override
	protected void moveToDetail(Photos model) {
		// The spinner is hidden again in DeatilAsynckRequestGet, on success or failure.
		loadingLayout.setVisibility(View.VISIBLE);
		new DeatilAsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.PHOTO, CodeRequestManager.codeUserGalleryById(TempData
				.getInstance().getToken(), model.getId()));
	}

	private class DeatilAsynckRequestGet extends AbstractAsyncRequestGet {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);

			if (result != null) {
				// A null result or a failed parse only hides the spinner; no detail screen opens.
				final Photos moved = JsonParser.parsePhotoResponseDetail(result);
				if (moved != null) {
					// Skipped once the fragment has left its parent, e.g. while it is being removed.
					if (isAdded()) {
						((TrainingFragment) getParentFragment()).showPhotoDetails(moved, new DetailListener() {
							
							@Override
							public void onRefresh() {
								// The refresh can arrive after this gallery is detached; it is
								// skipped then.
								if(!isDetached()){
									for (Photos photo : mPhoto) {
										// Every entry with the same id is updated, since a photo
										// can occur more than once in the list.
										if (photo.getId() == moved.getId()) {
											photo.setCountComment(moved.getCountComment());
											photo.setCountLike(moved.getCountLike());
											photo.setMyLike(moved.isMyLike()?1:0);
										}
									}
										updateCurrentItem();
								}
								
							}
						});

					}

				}

			}
		}
	}

	public static GalleryUser newInstance(int userId) {
		GalleryUser f = new GalleryUser();
		// userId is set on the field directly and survives recreation through onSaveInstanceState.
		f.userId = userId;
		return f;
	}

}
