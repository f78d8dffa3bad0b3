package com.training;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.training.adapter.GroupChatListAdapter;
import com.training.fragment.GroupChatMessageHistory;
import com.training.helper.SPHelper;
import com.training.model.app.GroupChat;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.GetGroupChatsTask;
import com.training.tracker.data.Profile;
import com.training.tracker.data.ProfilePreferences;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.List;

/**
 * The group chat themes, paged from the server by GetGroupChatsTask. A tap opens the theme's
 * GroupChatMessageHistory over the list. A group chat push opens this screen with the extras
 * "themeId" (the theme of the new message), "message" and "author" (its text and its author's
 * name): that theme is opened once the first page has arrived, and its history shows the message
 * itself, so only "themeId" is read.
 */
public class GroupChatsActivity extends MenuActivity {

	private static final String PARAM_THEME_ID = "themeId";

	private ArrayList<GroupChat> mGroupChats = new ArrayList<GroupChat>();
	private ListView mListView;
	private GroupChatListAdapter mListViewAdapter;
	private View mLoadingFooter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private GetGroupChatsTask getGroupChatsTask;

	/**
	 * Next page to request. It starts at 1 and grows only after a non-empty page.
	 */
	private int currentPage = 1;
	private boolean availableMore = true;
	/**
	 * The theme a push asked for; 0 when there is none or it has been opened.
	 */
	private long pushThemeId;

	/**
	 * A push can start this screen in a fresh process: the profile and token are then restored
	 * from preferences.
	 */
	protected void checkProfile() {
		if (TempData.getInstance().getMyProfile() == null) {
			ProfilePreferences.getInstance().restore(this);
			Profile profile = ProfilePreferences.getInstance().getProfile();
			TempData.getInstance().setMyProfile(profile);
			TempData.getInstance().setToken(new SPHelper(this).getFromPrefsString("pref.token"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkProfile();
		setContentView(R.layout.list);

		pushThemeId = getIntent().getLongExtra(PARAM_THEME_ID, 0);

		mLoadingFooter = getLayoutInflater().inflate(R.layout.loading_footer, null);
		mListView = (ListView) findViewById(R.id.listView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(0, 132, 180));

		// Added before setAdapter, which older platform versions require for footers.
		mListView.addFooterView(mLoadingFooter, null, false);
		mListViewAdapter = new GroupChatListAdapter(this, mGroupChats);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGroupChat(mGroupChats.get(position).getId(), mGroupChats.get(position).getName());
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last row, counting the footer, is visible. loadPage ignores the
				// call while a fetch runs or when no pages remain.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					loadPage();
				}
			}
		});
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts paging at page 1; that page replaces the list.
				currentPage = 1;
				availableMore = true;
				loadPage();
			}
		});

		loadPage();
		selectItemInMenu(2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getGroupChatsTask != null && getGroupChatsTask.getStatus() == AsyncTask.Status.RUNNING) {
			getGroupChatsTask.cancel(true);
		}
	}

	private void loadPage() {
		// At most one page request runs at a time, and none after an empty page or an error.
		if ((getGroupChatsTask == null || getGroupChatsTask.getStatus() != AsyncTask.Status.RUNNING)
				&& availableMore) {
			mLoadingFooter.setVisibility(View.VISIBLE);
			final int page = currentPage;
			getGroupChatsTask = new GetGroupChatsTask(this, new BaseServerTask.OnFinishListener<List<GroupChat>>() {
				@Override
				public void onFinish(List<GroupChat> result) {
					if (page == 1) {
						mGroupChats.clear();
					}
					// An empty page ends paging. Otherwise the next call asks for the following
					// page.
					if (result.isEmpty()) {
						availableMore = false;
					} else {
						mGroupChats.addAll(result);
						currentPage++;
					}
					onPageLoaded();
				}

				@Override
				public void onError(Exception e) {
					// An error also stops paging, until pull-to-refresh resets availableMore.
					availableMore = false;
					onPageLoaded();
				}
			});
			getGroupChatsTask.executeAsyncTask(page);
		}
	}

	private void onPageLoaded() {
		mLoadingFooter.setVisibility(View.GONE);
		mSwipeRefreshLayout.setRefreshing(false);
		mListViewAdapter.notifyDataSetChanged();

		// The push's theme is opened once, with its name when the list has it.
		if (pushThemeId != 0) {
			String themeName = null;
			for (GroupChat groupChat : mGroupChats) {
				if (groupChat.getId() == pushThemeId) {
					themeName = groupChat.getName();
				}
			}
			showGroupChat(pushThemeId, themeName);
			pushThemeId = 0;
		}
	}

	private void showGroupChat(long themeId, String themeName) {
		RootActivity.checkAndShowLoadPhotoDialog(this);
		GroupChatMessageHistory groupChatMessageHistory = new GroupChatMessageHistory();
		Bundle args = new Bundle();
		args.putLong(GroupChatMessageHistory.ARG_THEME_ID, themeId);
		args.putString(GroupChatMessageHistory.ARG_THEME_NAME, themeName);
		groupChatMessageHistory.setArguments(args);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.list, groupChatMessageHistory, "groupchathistory");
		ft.addToBackStack("groupchathistory");
		ft.commit();
	}
}
