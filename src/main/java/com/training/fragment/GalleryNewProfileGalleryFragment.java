/*
 * Shows one user's gallery posts in a profile photo grid, loading pages of that user's posts and
 * opening a post's detail in the parent TrainingFragment. Detail loads go through
 * DetailAsynckRequestGet, which hides the loading layout and, when the detail screen refreshes,
 * copies the like and comment counts back into every photo with that post's id.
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

public class GalleryNewProfileGalleryFragment extends ProfileGalleryFragment {
	

	/**
	 * userId must be set before the first load, since loadMorePhoto sends it along with the
	 * current page.
	 */
	public static GalleryNewProfileGalleryFragment newInstance(int id){
		GalleryNewProfileGalleryFragment galleryNew = new GalleryNewProfileGalleryFragment();
		galleryNew.userId = id;
		return galleryNew;
	}

	@Override
	protected void loadMorePhoto() {
		super.loadMorePhoto();
		ProfileGalleryFragment.AsynckRequestGet asyncktask = new ProfileGalleryFragment.AsynckRequestGet();
		// Requests page currentPage of userId's posts using the session token.
		asyncktask.execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.BEFORE_USER, CodeRequestManager.codeBeforeUser(TempData.getInstance().getToken(), userId, currentPage));		
	}
	
	@Override
	protected void moveToDetail(Photos m) {
		// The loading layout stays visible until the detail response arrives.
		loadingLayout.setVisibility(View.VISIBLE);
		DetailAsynckRequestGet asyncktask = new DetailAsynckRequestGet();
		asyncktask.execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.BEFORE, CodeRequestManager.codeUserBeforeDetail(TempData.getInstance().getToken(), m.getId()));
		
	}
	@Override
	protected void updateLikeView(Photos p) {
		super.updateLikeView(p);
		// Other entries with the same id get the new like count and flag, so every copy of a post
		// agrees.
		for (Photos photo : mPhoto){
			if (photo != p){
				if (photo.getId() == p.getId()){
					photo.setCountLike(p.getCountLike());
					photo.setMyLike(p.isMyLike() ? 1 : 0);
				}
			}
		}
		
	}
	@Override
	protected ArrayList<Photos> parsePhotos(String result) {
		return JsonParser.parsePhotoResponseBeforeAfterGallery(result);
	}
	
	private class DetailAsynckRequestGet extends AbstractAsyncRequestGet {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);
			if (result != null) {
				final GalleryNew gn = JsonParser.parseBeforeResponseDetail(result);
				// Opens the detail only when the post was parsed and the fragment still has a
				// parent.
				if (gn != null && !isDetached() && getParentFragment() != null) 
					((TrainingFragment) getParentFragment()).showGalleryNewDetailMore(gn, new DetailListener(){
						@Override
						public void onRefresh() {
							for (Photos photo : mPhoto){
								if (photo.getId() == gn.getId()){
									photo.setCountComment(gn.getCountComment());
									photo.setCountLike(gn.getCountLike());
									photo.setMyLike(gn.isMyLike() ? 1 : 0);
								}
							}
							updateCurrentItem();
						}});
			}

		}
	}

}
