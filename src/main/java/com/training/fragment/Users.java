/*
 * A fragment that shows users in a paged list, with a horizontal strip of featured users above it,
 * and lets the current user buy a place in that strip. refreshUsersList resets paging and first
 * fetches the top users. Their handler clears the list, appends them and then calls loadUsersList
 * for the first page. AsynckRequestGet appends each page and stores the page count and the next
 * page number that performListScroll checks before it asks for more. All of these share mUsers,
 * isLoadMore, mCurrectPage and mPageCount, and each step reads state that the one before it left.
 */
package com.training.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.training.IActivity;
import com.training.PurseActivity;
import com.training.RootActivity;
import com.training.adapter.AdjustableRecyclerModelAdapter;
import com.training.adapter.TopUsersAdapter;
import com.training.custom.view.Avatar;
import com.training.programs.R;
import com.training.task.AddToTopUserTask;
import com.training.task.BaseServerTask;
import com.training.task.GetUserLineTask;
import com.training.task.UpdateProfileTask;
import com.training.tracker.data.Profile;
import com.training.tracker.data.User;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DialogUtil;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the hooks reloadData, getListView, performListScroll and onActionClick from
 * GenderSearchableFragment. The fields mSearchQuery, mUserName and mGenderName, read in
 * loadUsersList, come from that superclass.
 */
public class Users extends GenderSearchableFragment {

    public static final String FILTER_FOLLOWING = "following";
    public static final String FILTER_FOLLOWERS = "followers";

    /**
     * Bundle key under which onSaveInstanceState stores mUsers.
     */
    private static final String KEY_CONTENT = "UsersFragment:array";
    /**
     * The next five values are compared with mUserName and mGenderName in loadUsersList to set the
     * request's boolean filter flags.
     */
    private static final String FILTER_VALUE_ALL = "filtr_all";
    private static final String FILTER_VALUE_NEAR = "filtr_near";
    private static final String FILTER_VALUE_FOLLOWING = "filtr_following";
    private static final String FILTER_VALUE_MALE = "filtr_male";
    private static final String FILTER_VALUE_FEMALE = "filtr_female";
    public static final String PARAM_FILTER = "filter";
    /**
     * Keeps at most two fraction digits and drops trailing zeros, so 3.0 prints as "3" and 1.5 as
     * "1.5".
     */
    private static final DecimalFormat DISTANCE_FORMATTER = new DecimalFormat("#.##");

    /**
     * Backs MyAdapter directly. Top users come first, followed by paged users in the order their
     * pages arrive.
     */
    private ArrayList<User> mUsers = new ArrayList<User>();

    private TopUsersAdapter mUsersLineAdapter;
    /**
     * Backs the strip adapter. After each successful line load, index 0 holds the synthetic own
     * entry with id -1.
     */
    private ArrayList<User> mUsersLine = new ArrayList<User>();

    /**
     * Read from the PARAM_FILTER argument. When it is non-null, top users are dropped from both
     * responses, and the value is sent with every page request.
     */
    private String filter;

    private RecyclerView mRecyclerView;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MyAdapter mListViewAdapter;
    View mLoadingFooter;

    private AddToTopUserTask mAddToTopUserTask;
    private UpdateProfileTask mUpdateProfileTask;
    private GetUserLineTask mGetUserLineTask;
    private AsynckRequestGet mLoadUsersTask;
    private Tracker tracker;

    /**
     * isLoadMore stops a second page request while one is running. mPageCount stays 0 until a page
     * response sets it. mCurrectPage is the next page to request.
     */
    boolean isLoadMore = false;
    int mPageCount = 0;
    int mCurrectPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        tracker.set("&cd", "UsersList");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onDestroyView() {
        // cancel(true) stops these AsyncTasks from reaching their finish callbacks after the views
        // are gone.
        cancelTask(mGetUserLineTask);
        cancelTask(mAddToTopUserTask);
        cancelTask(mUpdateProfileTask);
        super.onDestroyView();
    }

    @Override
    protected void reloadData() {
        mCurrectPage = 1;
        refreshUsersList();
    }

    private void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_users, null);
        if (getArguments() != null) {
            filter = getArguments().getString(PARAM_FILTER, null);
        }

        // The footer starts hidden. loadUsersList shows it and the page handler hides it again.
        mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
        mLoadingFooter.setVisibility(View.GONE);

        mListView = (ListView) result.findViewById(R.id.listView);
        mRecyclerView = (RecyclerView) result.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(0, 132, 180));


        // Added as a non-selectable footer, so it sits after all mUsers rows and list positions
        // still match adapter items.
        mListView.addFooterView(mLoadingFooter, null, false);
        // Both adapters must exist before refreshUsersList below, because that method and its
        // callbacks call notifyDataSetChanged on them.
        mListViewAdapter = new MyAdapter(getActivity(), mUsers);

        mUsersLineAdapter = new TopUsersAdapter(mUsersLine, new AdjustableRecyclerModelAdapter.OnItemClickListener<User>() {
            @Override
            public void onItemClick(User model) {
                // Id -1 marks the current user's own entry, used to buy a place in the line
                if (model.getId() != -1) {
                    moveToProfile(model.getId());
                } else {
                    reloadProfile();
                }
            }
        });
        refreshUsersList();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mUsersLineAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurrectPage = 1;
                refreshUsersList();
            }
        });

        mListView.setAdapter(mListViewAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into mUsers because the only extra row is the trailing
                // footer.
                moveToProfile(mListViewAdapter.getItem(position).getId());
            }
        });

        return result;
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    protected void performListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
        // Worked example: firstVisibleItem 20 and visibleItemCount 8 give lastInScreen 28. With
        // totalItemCount 30, 28 >= 25, so a load starts if none is running and mCurrectPage <=
        // mPageCount. Lists of 10 rows or fewer never page.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if ((totalItemCount > 10) && (lastInScreen >= (totalItemCount - 5)) &&
                (!isLoadMore) && (mCurrectPage <= mPageCount)) {
            mLoadingFooter.setVisibility(View.VISIBLE);
            isLoadMore = true;
            loadUsersList();

        }
    }

    @Override
    protected void onActionClick() {
        super.onActionClick();
        // Opens the purse screen on tab index 2.
        Intent intent = new Intent(getActivity(), PurseActivity.class);
        intent.putExtra("param_tab_number", 2);
        startActivity(intent);
    }

    private void reloadProfile() {
        // The buy dialog is shown only after the profile update finishes. On error the user sees
        // just an info dialog.
        DialogUtil.showProgressDialog(getActivity(), R.string.purse_line_users_dialog_update_data, R.string.purse_line_users_dialog_wait_message,null);
        mUpdateProfileTask = new UpdateProfileTask(getActivity(), new BaseServerTask.OnFinishListener() {
            @Override
            public void onFinish(Object result) {
                showBuyLineUsersDialog();
                DialogUtil.cancelProgressDialog();
            }

            @Override
            public void onError(Exception e) {
                DialogUtil.cancelProgressDialog();
                DialogUtil.showInfoDialog(getActivity(), R.string.purse_users_add_mord_error_text);
            }
        });
        mUpdateProfileTask.executeAsyncTask();
    }

    private void showBuyLineUsersDialog() {

        // A score of 0 or less turns the dialog into an offer to open the wallet, and its OK
        // button then launches PurseActivity with no tab extra.
        boolean availableBuy = true;
        int score = TempData.getInstance().getMyProfile().getScore();
        if (score < 1) {
            availableBuy = false;
        }
        String title = getString(R.string.purse_line_users_dialog_title);
        String message = getString(availableBuy ? R.string.purse_line_users_dialog_message : R.string.purse_line_users_dialog_message_no_money);
        String okButton = getString(availableBuy ? android.R.string.ok : R.string.purse_line_users_dialog_button_wallet);
        // availableBuy is reassigned above, so the anonymous listener needs this final copy to
        // capture it.
        final boolean canBuy = availableBuy;
        DialogUtil.showQuestionDialog(getActivity(), title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (canBuy) {
                            purseUserLine();
                        } else {
                            Intent intent = new Intent(getActivity(), PurseActivity.class);
                            startActivity(intent);
                        }
                    }
                },
                okButton, getString(android.R.string.cancel)
        );

    }

    private void purseUserLine() {
        mAddToTopUserTask = new AddToTopUserTask(getActivity(), new BaseServerTask.OnFinishListener() {
            @Override
            public void onFinish(Object result) {
                // On success the local score drops by one (3 becomes 2) without another profile
                // fetch. The refresh then reloads both the list and the strip.
                DialogUtil.showInfoDialog(getActivity(), R.string.purse_users_add_mord_ok_text);
                TempData.getInstance().getMyProfile().setScore(
                        TempData.getInstance().getMyProfile().getScore() - 1
                );
                refreshUsersList();
            }

            @Override
            public void onError(Exception e) {
                DialogUtil.showInfoDialog(getActivity(), R.string.purse_users_add_mord_error_text);
            }
        });
        mAddToTopUserTask.executeAsyncTask("small");
    }

    public void refreshUsersList() {
        mCurrectPage = 1;
        // No scroll load starts until page 1 of this refresh answers with the page count, and a
        // page still loading is dropped, so no page is appended to the list before the refresh
        // clears it.
        mPageCount = 0;
        if (mLoadUsersTask != null) mLoadUsersTask.cancel(true);
        // Redraws with the current contents. The actual clear happens in the top response handler.
        mListViewAdapter.notifyDataSetChanged();
        AbstractAsyncRequestGet request = new AbstractAsyncRequestGet() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Clears only while paging is still at page 1, which this method just set. The top
                // users then take the list's first rows.
                if (mCurrectPage == 1) {
                    mUsers.clear();
                    mListViewAdapter.notifyDataSetChanged();
                }
                if (result != null) {
                    ArrayList<User> temp = JsonParser.parseUsersResponse(result, true);
                    // If the top response cannot be parsed or the fragment is detached, the list
                    // stays cleared and no page request follows, so the refresh ends here.
                    if (temp == null || isDetached()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    for (User user: temp) {
                        // In filtered mode no top users appear in the list at all.
                        if (filter != null && user.isTop()) {
                            continue;
                        }
                        mUsers.add(user);
                    }
                    mListViewAdapter.notifyDataSetChanged();
                    // Chains the first page request, so page rows always follow the top rows.
                    loadUsersList();
                } else {
                    // With no response the list stays cleared and only the spinner stops.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        request.execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.USERS,
                CodeRequestManager.codeUsersTop(TempData.getInstance().getToken()));

        // Runs alongside the top request and touches only the strip, so the two can finish in
        // either order.
        mGetUserLineTask = new GetUserLineTask(getActivity(), new GetUserLineTask.OnFinishListener() {
            @Override
            public void onFinish(List<User> result) {
                mUsersLine.clear();
                mUsersLine.addAll(result);
                Profile myProfile = TempData.getInstance().getMyProfile();
                // Builds the own entry from the stored profile with id -1, always shown as online.
                // The strip's click handler treats id -1 as the buy action.
                User user = new User();
                user.setId(-1);
                user.setPhoto(myProfile.getPhoto());
                user.setOnline(true);
                user.setIsVIP(myProfile.isVip());
                mUsersLine.add(0, user);
                mUsersLineAdapter.notifyDataSetChanged();
            }

            // On error the strip keeps whatever it last showed.
            @Override
            public void onError(Exception e) {

            }
        });
        mGetUserLineTask.executeAsyncTask();
    }


    /**
     * Each flag is null when its selector is unset, otherwise true only for the matching value.
     * For example, mUserName "filtr_near" gives all=false, near=true, following=false, and a null
     * mGenderName sends both gender flags as null. The task is kept in mLoadUsersTask so
     * refreshUsersList can cancel it.
     */
    private void loadUsersList() {
        isLoadMore = true;
        mLoadingFooter.setVisibility(View.VISIBLE);
        (mLoadUsersTask = new AsynckRequestGet()).execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.USERS,
                CodeRequestManager.codeUsers(TempData.getInstance().getToken(), mCurrectPage,
                        filter, mSearchQuery,
                        mUserName == null ? null : Boolean.valueOf(FILTER_VALUE_ALL.equals(mUserName)),
                        mUserName == null ? null : Boolean.valueOf(FILTER_VALUE_NEAR.equals(mUserName)),
                        mUserName == null ? null : Boolean.valueOf(FILTER_VALUE_FOLLOWING.equals(mUserName)),
                        mGenderName == null ? null : Boolean.valueOf(FILTER_VALUE_MALE.equals(mGenderName)),
                        mGenderName == null ? null : Boolean.valueOf(FILTER_VALUE_FEMALE.equals(mGenderName))));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable needs the User elements to be serializable when the state is written.
        outState.putSerializable(KEY_CONTENT, mUsers);
    }

    /**
     * Tries three routes in order: the root activity's training fragment, any IActivity host, and
     * otherwise a new RootActivity started with the id under "showUser".
     */
    private void moveToProfile(int userId) {
        if (getActivity() instanceof RootActivity) {
            ((RootActivity) getActivity()).getTrainingFragment().showUserProfile(userId);
        } else if (getActivity() instanceof IActivity) {
            ((IActivity) getActivity()).showUserProfile(userId);
        } else {
            Intent intent = new Intent(getActivity(), RootActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("showUser", userId);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }

    }


    /**
     * Wraps mUsers itself, so adding to or clearing that list plus notifyDataSetChanged is all it
     * takes to update the rows.
     */
    private class MyAdapter extends ArrayAdapter<User> {
        LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<User> _users) {
            super(context, R.layout.user_list_item, _users);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            User user = getItem(position);

            // convertView is ignored. Each call inflates a fresh row, choosing the top or regular
            // layout from isTop.
            View result = inflater.inflate(user.isTop() ? R.layout.user_list_item_top : R.layout.user_list_item, null);
            Holder holder = new Holder();
            holder.avatar = (Avatar) result.findViewById(R.id.user_avatar);
            holder.vip = (ImageView) result.findViewById(R.id.vipImageView);
            holder.online = (ImageView) result.findViewById(R.id.user_online);
            holder.name = (TextView) result.findViewById(R.id.user_name);
            holder.sport = (TextView) result.findViewById(R.id.user_sport);
            holder.status = (TextView) result.findViewById(R.id.user_status);
            holder.comment = (TextView) result.findViewById(R.id.comment);
            holder.distance = (TextView) result.findViewById(R.id.distanceTextView);
            result.setTag(holder);


            holder.name.setText(user.getName());
            holder.sport.setText(user.getSport());
            holder.status.setText(user.getStatus());

            holder.avatar.setModel(user.getId(), user.getPhoto());
            // A distance of -1 hides the field. Values above 1 are shown in kilometres, and all
            // others are multiplied by 1000 and shown in metres. For example, 2.5 prints "2.5"
            // with the km pattern, while 0.25 becomes 250 and 1.0 becomes 1000 with the m pattern.
            if (user.getDistance() == -1) {
                holder.distance.setVisibility(View.GONE);
            } else {
                holder.distance.setVisibility(View.VISIBLE);
                int distancePatternId;
                if (user.getDistance() > 1) {
                    distancePatternId = R.string.users_distance_km;
                } else {
                    distancePatternId = R.string.users_distance_m;
                }
                double distance = user.getDistance() > 1 ? user.getDistance() : user.getDistance() * 1000;
                holder.distance.setText(getString(distancePatternId, DISTANCE_FORMATTER.format(distance)));
            }

            // findViewById returns null when the inflated layout has no comment view, so only
            // layouts that include it get the text.
            if (holder.comment != null) {
                holder.comment.setText(user.getComment());
            }
            if (user.isOnline()) {
                holder.online.setImageResource(R.drawable.online);
            } else {
                holder.online.setImageResource(R.drawable.offline);
            }
            if (user.isVIP()) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so row content does not shift between VIP and
                // regular users.
                holder.vip.setVisibility(View.INVISIBLE);
            }

            return result;
        }

        private class Holder {
            Avatar avatar;
            ImageView online;
            ImageView vip;
            TextView name;
            TextView sport;
            TextView status;
            TextView comment;
            TextView distance;
        }
    }

    /**
     * Handles one page response: it updates the paging counters and appends that page's users to
     * mUsers.
     */
    private class AsynckRequestGet extends AbstractAsyncRequestGet {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Reset before any parsing, so a failed or empty response still lets the next scroll
            // ask again.
            isLoadMore = false;
            if (!isDetached()) {
                mLoadingFooter.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (result != null) {

                int[] pageInfo = JsonParser.parseUsersPageCountResponse(result);
                if (pageInfo != null) {
                    // Worked example: pageInfo {5, 2} sets mPageCount 5 and mCurrectPage 3.
                    // Scrolling keeps loading until page 5 answers, after which mCurrectPage 6 > 5
                    // stops further requests.
                    mPageCount = pageInfo[0];
                    mCurrectPage = pageInfo[1] + 1;
                    ArrayList<User> temp = JsonParser.parseUsersResponse(result);
                    if (temp != null && !isDetached()) {
                        List<User> resultList = new ArrayList<User>();
                        for (User user: temp) {
                            if (filter != null && user.isTop()) {
                                continue;
                            }
                            resultList.add(user);
                        }
                        // Appends after the rows already in the list. Only the top handler in
                        // refreshUsersList ever clears it.
                        mUsers.addAll(resultList);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

}
