/*
 * Shows one user's photo gallery, supplying the paging request and response parser that the base
 * gallery class calls, and opens a photo's detail view after fetching it by id. Each page request
 * is built from the session token, the userId set in newInstance and the base class's currentPage.
 * A tap shows the loading layout, fetches the photo, then opens the detail either over the
 * activity content or through the parent TrainingFragment. The listener handed to the detail
 * copies comment count, like count and like flag back into every matching entry of mPhoto and
 * redraws the current item.
 */
package com.training.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.training.tracker.data.Photos;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.util.ArrayList;

public class ProfileProfileGalleryFragmentUser extends ProfileGalleryFragment {

	@Override
	protected void loadMorePhoto() {
		super.loadMorePhoto();

		// The page number comes from currentPage, so each call asks for the page after the base
		// class's call has run.
		new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.GALERY_USER, CodeRequestManager.codeUserGallery(TempData.getInstance().getToken(), userId, currentPage));

	}

	@Override
	protected ArrayList<Photos> parsePhotos(String result) {
		return JsonParser.parsePhotoResponseGallery(result);
	}

	@Override
	protected void moveToDetail(final Photos model) {

		// The loading layout stays visible until DeatilAsynckRequestGet.onPostExecute hides it,
		// whatever the response.
		loadingLayout.setVisibility(View.VISIBLE);
		// Only the id of the tapped model is used; the detail screen gets the Photos object parsed
		// from this response, not the tapped one.
		new DeatilAsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.PHOTO, CodeRequestManager.codeUserGalleryById(TempData.getInstance().getToken(), model.getId()));

	}

	public static ProfileProfileGalleryFragmentUser newInstance(int user_id) {
		ProfileProfileGalleryFragmentUser users = new ProfileProfileGalleryFragmentUser();
		// The id is written straight to the field rather than into an arguments Bundle.
		users.userId = user_id;
		return users;
	}

	private class DeatilAsynckRequestGet extends AbstractAsyncRequestGet {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hidden before the null check, so the spinner also clears when the request returns
			// nothing.
			loadingLayout.setVisibility(View.GONE);
			if (result != null) {

				final Photos moved = JsonParser.parsePhotoResponseDetail(result);

				// Skipped if the fragment was removed while the request ran, because the steps
				// below use its fragment manager and mPhoto.
				if (moved != null && isAdded()) {
					// Standalone, the detail opens over the whole activity content and goes on the
					// back stack (as TrainingFragment's do, also after the state was saved), so
					// Back returns here; nested, the parent TrainingFragment shows it.
					if (getParentFragment() == null) {
						// Every entry in mPhoto whose id equals moved's id is updated, so
						// duplicates of the same photo all get the new counts.
						DetailListener detailListener = new DetailListener() {

							@Override
							public void onRefresh() {
								for (Photos photo : mPhoto) {
									if (photo.getId() == moved.getId()) {

										photo.setCountComment(moved.getCountComment());
										photo.setCountLike(moved.getCountLike());
										// The list stores the like flag as an int: true becomes 1,
										// false becomes 0.
										photo.setMyLike(moved.isMyLike() ? 1 : 0);

									}
								}
								updateCurrentItem();
							}
						};
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						// The same string serves as the fragment tag and as the back-stack entry
						// name.
						ft.add(android.R.id.content, GalleryNewDetailOne.newInstance(moved, detailListener), "gallerynewmore");
						ft.addToBackStack("gallerynewmore");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
					}
					else if (getParentFragment() != null) {
						((TrainingFragment)getParentFragment()).showPhotoDetails(moved, new DetailListener() {

							@Override
							public void onRefresh() {
								// Only this nested path checks isDetached before touching mPhoto
								// and redrawing.
								if (!isDetached()) {
									for (Photos photo : mPhoto) {
										if (photo.getId() == moved.getId()) {

											photo.setCountComment(moved.getCountComment());
											photo.setCountLike(moved.getCountLike());
											photo.setMyLike(moved.isMyLike() ? 1 : 0);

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
}
