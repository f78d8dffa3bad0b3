/*
 * Base for a paged photo gallery: a ViewPager with one ProfileGalleryPhotoFragment per photo, plus
 * comment and like counters for the page on screen. mPhoto is shared with
 * ProfileGalleryPageAdapter. AsynckRequestGet appends each loaded chunk, parsed by the subclass's
 * parsePhotos, and updates the paging fields from the response. Reaching the last page asks for
 * more while pages remain and no load is running. The list, the user and the paging state survive
 * recreation through the saved state bundle.
 */
package com.training.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.training.programs.R;
import com.training.tracker.data.Photos;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.Collections;

public  abstract class ProfileGalleryFragment extends Fragment {

    private static final String KEY_CONTENT = "PhotosFragment:array";

    /**
     * The same list instance the pager adapter reads; it is only ever appended to.
     */
    protected ArrayList<Photos> mPhoto;


    private TextView comment;
    private TextView like;


    private ViewPager viewPager;

    /**
     * Next page to request; set to one past the page the last response reported.
     */
    protected int currentPage = 1;
    protected int pageCount = 1;
    protected int userId;

   protected ProfileGalleryPageAdapter mPagerAdapter;


    private View informationLayout;
    protected View loadingLayout;

    /**
     * True from loadMorePhoto until a response arrives, so page changes do not start overlapping
     * loads.
     */
    protected boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored list is shown again: the user and the paging go on from where they were.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            // The bundle holds the ArrayList of Photos that onSaveInstanceState stored, so the
            // unchecked cast matches it.
            mPhoto = (ArrayList<Photos>) savedInstanceState.getSerializable(KEY_CONTENT);
            userId = savedInstanceState.getInt("userId");
            currentPage = savedInstanceState.getInt("currentPage");
            pageCount = savedInstanceState.getInt("pageCount");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_CONTENT, mPhoto);
        outState.putInt("userId", userId);
        outState.putInt("currentPage", currentPage);
        outState.putInt("pageCount", pageCount);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_gallery, null);

        viewPager = (ViewPager) view.findViewById(R.id.galleryPager);
        informationLayout = view.findViewById(R.id.informationLayout);
        like = (TextView)view.findViewById(R.id.photo_likes);
        comment = (TextView) view.findViewById(R.id.photo_comments);

        loadingLayout = view.findViewById(R.id.loadingLayout);

        // Only a fresh fragment requests the first chunk; each view builds its adapter over mPhoto.
        if (mPhoto == null) {
            mPhoto = new ArrayList<>();
            loadMorePhoto();
        }

        // Each new view gets a new adapter over the existing list; it uses the child fragment
        // manager, so the page fragments belong to this fragment.
        mPagerAdapter = new ProfileGalleryPageAdapter(getChildFragmentManager(), mPhoto);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int item) {
                // getItem returns the cached page fragment when the adapter has one, so this reads
                // the model of the page now shown.
                Photos model = ((ProfileGalleryPhotoFragment)mPagerAdapter.getItem(item)).getModel();
                updateStatistic(model);

                // Reaching the last page loads the next chunk of photos
                if (item == mPhoto.size() - 1 && currentPage <= pageCount && !loading) {
                    loadMorePhoto();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        viewPager.setAdapter(mPagerAdapter);
        return view;
    }

    public synchronized void updateCurrentItem() {
         // Skipped while the list is empty, since there is no current photo to show.
         if (!mPhoto.isEmpty()) {
             informationLayout.setVisibility(View.VISIBLE);
             updateStatistic(mPhoto.get(viewPager.getCurrentItem()));

         }

    }

    @Override
    public void onResume() {
        super.onResume();
        updateCurrentItem();
    }

    /**
     * Called on every page change, so the click listeners are rebound to the photo now shown.
     */
    private synchronized void updateStatistic(final Photos model) {
        comment.setText(""+ model.getCountComment());
        like.setText(""+ model.getCountLike());
        if (model.isMyLike()) {
            like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
        } else {
            like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
        }

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 0 when the photo is already liked and 1 otherwise, then flips the counter
                // at once without waiting for the reply.
                new AbstractAsyncRequestGet().execute(
                        getActivity(),
                        AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE,
                        CodeRequestManager.codeLike(TempData.getInstance().getToken(), model.getId(),
                                model.isMyLike()?0:1)
                );
                updateLikeView(model);
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDetail(model);
            }
        });
    }

    protected void updateLikeView(Photos model){
        int countLike = model.getCountLike();
        // Example: 5 likes with my like set become 4 with it cleared; 5 without it become 6 with
        // it set.
        model.setCountLike(countLike + (model.isMyLike()?-1:1));
        model.setMyLike(model.isMyLike()?0:1);
        like.setText("" + model.getCountLike());
        if (model.isMyLike()) {
            like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
        } else {
            like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
        }
    }

    protected void loadMorePhoto() {
        // Marks a load as running and shows the spinner; AsynckRequestGet.onPostExecute clears
        // both.
        loading = true;
        loadingLayout.setVisibility(View.VISIBLE);


    }

    protected abstract void moveToDetail(Photos photos);

    protected abstract ArrayList<Photos> parsePhotos(String jsonPhotos);

    protected class AsynckRequestGet extends AbstractAsyncRequestGet{
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared even when result is null, so a failed request does not block later loads.
            loading = false;
            loadingLayout.setVisibility(View.GONE);
            if (result != null) {
                ArrayList<Photos> temp = parsePhotos(result);

                // Skipped once the fragment is detached, leaving the list and the paging
                // unchanged.
                if (temp != null && !isDetached()) {
                    // Each chunk is reversed before it is appended after the photos already shown.
                    Collections.reverse(temp);
                    mPhoto.addAll(temp);
                    mPagerAdapter.notifyDataSetChanged();
                    if (!mPhoto.isEmpty()) {
                        informationLayout.setVisibility(View.VISIBLE);
                        updateStatistic(mPhoto.get(viewPager.getCurrentItem()));
                    }
                    int[] pageInfo = JsonParser.parsePageCountResponse(result);
                    // Index 0 is taken as the page total and index 1 as the page just returned:
                    // page 2 of 5 gives pageCount 5 and currentPage 3.
                    pageCount = pageInfo[0];
                    currentPage = pageInfo[1] + 1;
                }
            }
        }
    }
}
