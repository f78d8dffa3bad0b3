/*
 * Shows a paged feed of results fetched from a server, with filter choices, pull-to-refresh and
 * further pages loaded as the list nears its end. loadData asks for the page in mCurrectPage,
 * using the search text and filter names held by the parent class. AsyncRequestGet parses the JSON
 * reply, replaces the list on page 1 and appends otherwise, then stores the page count and the
 * next page to ask for. performListScroll, reloadData and onResume drive that cycle, and
 * isLoadMore stops scroll loads from overlapping. Each row opens the author's profile or the
 * result's details, and its owner can long-press to delete it.
 */
package com.training.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.training.ResultActivity;
import com.training.RootActivity;
import com.training.custom.ResultConfirmListener;
import com.training.custom.ResultLikeListener;
import com.training.custom.view.Avatar;
import com.training.model.app.filter.SimpleFilter;
import com.training.programs.R;
import com.training.tracker.activities.ShowExercisesListActivity;
import com.training.tracker.data.DBUtil;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Main extends GenderSearchableFragment{

	/**
	 * Keys of the filter entries; loadData compares the chosen user and gender names with them to
	 * build the request flags.
	 */
	private static final String FILTER_VALUE_FEMALE = "filtr_female";
	private static final String FILTER_VALUE_MALE = "filtr_male";
	private static final String FILTER_VALUE_FOLLOWING = "filtr_following";
	private static final String FILTER_VALUE_MY = "filtr_my";
	private static final String FILTER_VALUE_ALL = "filtr_all";
    
    private ArrayAdapter<com.training.tracker.data.Result> adapter;
    private ArrayList<com.training.tracker.data.Result> data = new ArrayList<com.training.tracker.data.Result>();

    private View result;
    private LayoutInflater mInflater;
    private ListView mListView;
    // Refresh
	private SwipeRefreshLayout mSwipeRefreshLayout;
	// Footer view
	View mLoadingFooter;
    
    /**
     * isLoadMore stays true while a scroll-triggered load runs; mPageCount and mCurrectPage come
     * from the last reply, with mCurrectPage holding the next page to request, starting at 1.
     */
    boolean isLoadMore = false;
	int mPageCount = 0;
	int mCurrectPage = 1;
    
    protected AbstractAsyncRequestGet mLoadDataTask;

	/**
	 * Inside RootActivity the profile opens in its training fragment; from any other host,
	 * RootActivity is started with the user id under the key "showUser".
	 */
	private void moveToProfile(int userId) {
		if (getActivity() instanceof RootActivity) {
			((RootActivity) getActivity()).getTrainingFragment()
					.showUserProfile(userId);
		} else {
			Intent i = new Intent(getActivity(), RootActivity.class);
			Bundle b = new Bundle();
			b.putInt("showUser", userId);
			i.putExtras(b);
			getActivity().startActivity(i);
		}
	}

	@Override
	protected void fillFilterList() {
        // Gives three top-level filters in the order all, my, following, with the female and male
        // filters nested only under all.
        mFilters = new ArrayList<SimpleFilter>(2);
        SimpleFilter maleSubFilter = createFilter(FILTER_VALUE_MALE,
                R.string.filter_results_all_gender_male);
        SimpleFilter femaleSubFilter = createFilter(FILTER_VALUE_FEMALE,
                R.string.filter_results_all_gender_female);
        List<SimpleFilter> subFilters = new ArrayList<SimpleFilter>(2);
        subFilters.add(femaleSubFilter);
        subFilters.add(maleSubFilter);
        SimpleFilter allResultsFilter = createFilter(FILTER_VALUE_ALL,
                R.string.filter_results_all);
        SimpleFilter myResultsFilter = createFilter(FILTER_VALUE_MY,
                R.string.filter_results_my);
        SimpleFilter followingResultsFilter = createFilter(FILTER_VALUE_FOLLOWING,
                R.string.filter_results_following);
        allResultsFilter.setSubFilters(subFilters);
        mFilters.add(allResultsFilter);
        mFilters.add(myResultsFilter);
        mFilters.add(followingResultsFilter);
	}

	@Override
	protected void reloadData() {
		// A request still running is cancelled before the page goes back to 1.
		if (mLoadDataTask != null)
		mLoadDataTask.cancel(true);
		mCurrectPage = 1;
		loadData();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	
    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	mInflater = inflater;
    	// The footer starts hidden; loadData shows it and each reply hides it again.
    	mLoadingFooter = mInflater.inflate(R.layout.loading_footer, null);
    	mLoadingFooter.setVisibility(View.GONE);
        result = inflater.inflate(R.layout.main_fragment, null);

        adapter = new ArrayAdapter<com.training.tracker.data.Result>(getActivity(), R.layout.main_fragment_result, data){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every field, icon and listener is set again on each call,
                // which drops whatever the previous item left.
                View row = convertView;
                if (row == null)
                	row = mInflater.inflate(R.layout.main_fragment_result, null);
                
                final com.training.tracker.data.Result res = getItem(position); 
                {
                    ((ImageView)row.findViewById(R.id.vipImageView)).setVisibility(res.isVip() ? View.VISIBLE : View.INVISIBLE);
                    Avatar avatar = (Avatar)row.findViewById(R.id.avatar);
                    avatar.setModel(res.getUserId(), res.getUserPhoto());
                    avatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {
						
						@Override
						public void onAvatarClick(int id) {
							moveToProfile(id);
							
						}
					});
                    ((TextView)row.findViewById(R.id.username)).setText(res.getUserName());
                    ((TextView)row.findViewById(R.id.when)).setText(DBUtil.dateToString(res.getDate(), "dd.MM.yyyy, HH:mm"));

                    // Only "males" and "female" map to icons; any other value clears the image so
                    // a reused row does not keep the last icon.
                    String sex = res.getUserSex();
                    int d = 0;
                    if (sex.equals("males"))
                        d = R.drawable.gender_male;
                    else if (sex.equals("female"))
                        d = R.drawable.gender_female;
                    if (d != 0)
                    	((ImageView)row.findViewById(R.id.sex)).setImageResource(d);
                    else
                    	((ImageView)row.findViewById(R.id.sex)).setImageDrawable(null);

                    ((TextView)row.findViewById(R.id.exercise)).setText(res.getName());
                    ((TextView)row.findViewById(R.id.workout)).setText(res.getResult().createString(getActivity()));
                    ((TextView)row.findViewById(R.id.comment)).setText(res.getUserComment());
                    ((TextView)row.findViewById(R.id.location)).setText(res.getLocation());
                    ((TextView)row.findViewById(R.id.comments_count)).setText("" + res.getCommentCount());
                    
                    // Like and confirm handlers are rebuilt on each bind with this row's views and
                    // result.
                    row.findViewById(R.id.like).setOnClickListener(new ResultLikeListener(getActivity(), (TextView)row.findViewById(R.id.like), res));
                    row.findViewById(R.id.confirm).setOnClickListener(new ResultConfirmListener(getActivity(), (TextView)row.findViewById(R.id.confirm), res));

                    row.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
			                Intent i = new Intent(getActivity(), ResultActivity.class);
			                Bundle b = new Bundle();
			                // The whole result is passed as a Serializable under "result", so the
			                // detail screen needs no extra request to show it.
			                b.putSerializable("result", res);
			                i.putExtras(b);
			                getActivity().startActivity(i);
							
						}
					});
                    row.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// Only the signed-in user's own results can be deleted; for others
							// false is returned, so the long press is not consumed.
							if (res.getUserId() != TempData.getInstance()
									.getMyProfile().getId())
								return false;
							   AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
							    ad.setTitle(R.string.delete_comment);
							    
							    ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										AbstractAsyncRequestGet r = new AbstractAsyncRequestGet() {
											@Override
											protected void onPostExecute(String result) {
												Log.v("DEBUG", String.valueOf(result));
												// Any non-empty reply counts as success: the result
												// leaves the local list and the rows redraw without
												// reloading the page.
												if (result != null && result.length() != 0) {
													data.remove(res);
													adapter.notifyDataSetChanged();
												}
											}
										};
										r.execute(
												getActivity(),
												AbstractAsyncRequestGet.TYPE_GET_OPERATION.SHARE_ENTRY,
												CodeRequestManager.codeDeleteResult(
														TempData.getInstance()
																.getToken(),
														res.getId()));
										
									}
								});
							    ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
							    ad.create().show();
							return true;
						}
					});

                }
                return row;
            }
        };
        mSwipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(0, 0x84, 0xb4));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
				// As a search does: a running page request is cancelled, and page 1 makes
				// onPostExecute clear the list before adding the fresh page.
				reloadData();
            }
        });
        
        mListView = (ListView)result.findViewById(R.id.results_list);
        // The footer is added before setAdapter, as older Android versions require, and it is not
        // selectable.
        mListView.addFooterView(mLoadingFooter, null, false);
        mListView.setAdapter(adapter);
        return result;
    }

	@Override
	protected ListView getListView() {
		return mListView;
	}

	@Override
	protected void performListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// Example: with 20 items, first visible 12 and 4 visible, lastInScreen is 16, which
		// reaches 20 − 5 = 15, so a load starts if none is running; lists of 10 or fewer items
		// never page.
		if((totalItemCount > 10) && (lastInScreen >= totalItemCount - 5) && !isLoadMore){
			// mCurrectPage is already the next page, so with mPageCount 3 the load after page 3
			// would ask for 4 and is skipped.
			if (mCurrectPage <= mPageCount){
				isLoadMore = true;
				loadData();
			}
		}
	}

	
	@Override
	protected void onActionClick() {
		super.onActionClick();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog cannot be dismissed outside its buttons; OK opens the exercise list and
		// Cancel only closes it.
		builder.setTitle(getString(R.string.result_title_help))
			   .setMessage(getString(R.string.result_description_help))
			   .setCancelable(false)
			   .setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				   		public void onClick(DialogInterface dialog, int id) {
				   			Intent i = new Intent(getActivity(), ShowExercisesListActivity.class);
				   			startActivity(i);
		           		}
		           	})
		        .setNegativeButton(getString(R.string.cancel),
		        	new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int id) {
		        			dialog.cancel();
		        		}
		        	});
		AlertDialog alert = builder.create();
		alert.show();
	}

    @Override
    public void onResume(){
        super.onResume();


		// Each resume requests the page held in mCurrectPage; only page 1 clears the list, so a
		// later page is appended.
		loadData();
	}
    
	private void loadData(){
		mLoadingFooter.setVisibility(View.VISIBLE);
		mLoadDataTask = new AsyncRequestGet();
		// Each flag is null when its filter name is unset, and otherwise true just for the
		// matching key: mUserName "filtr_my" sends all=false, my=true, following=false.
		mLoadDataTask.execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.SHARE_ENTRY,
				CodeRequestManager.codeResults(
						TempData.getInstance().getToken(),
						mCurrectPage,
						mSearchQuery,
						mUserName == null ? null : FILTER_VALUE_ALL
								.equals(mUserName),
						mUserName == null ? null : FILTER_VALUE_MY
								.equals(mUserName),
						mUserName == null ? null : FILTER_VALUE_FOLLOWING
								.equals(mUserName),
						mGenderName == null ? null : FILTER_VALUE_MALE
								.equals(mGenderName),
						mGenderName == null ? null : FILTER_VALUE_FEMALE
								.equals(mGenderName)));
	}
    
    private class AsyncRequestGet extends AbstractAsyncRequestGet {
		@Override
		protected void onPostExecute(String result) {
			// Spinner, footer and the paging flag are reset before any early return, so they never
			// stay on.
			mSwipeRefreshLayout.setRefreshing(false);
			mLoadingFooter.setVisibility(View.GONE);
			isLoadMore = false;
			if (result == null || result.length() == 0)
				return;
			com.training.tracker.data.Result[] dataRes = null;
			try {
				// Server dates are parsed as "yyyy-MM-dd HH:mm:ss" and shown in rows as
				// "dd.MM.yyyy, HH:mm".
				dataRes = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create()
						.fromJson(result,
								com.training.tracker.data.Result.List.class).data;
				if (dataRes == null)
				return;
			} catch (Exception e) {
				// Any parse failure logs the whole reply and leaves the list as it was.
				Log.w("Invalid JSON", result, e);
				return;
			}
			// A page-1 reply that parsed replaces the list; an empty or failed one leaves it.
			if (mCurrectPage == 1)
				data.clear();
			//Извлечение кол-ва страниц и текущей страницы
			int[] page = JsonParser.parsePageCountResponse(result);
			mPageCount = page[0];
			// page[1] plus one becomes the next page to request; for example, page[1] = 2 sets
			// mCurrectPage to 3.
			mCurrectPage = page[1]+1;
			data.addAll(Arrays.asList(dataRes));
			adapter.notifyDataSetChanged();
		}
    	
    }
}
