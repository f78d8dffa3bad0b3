/*
 * Shows the signed-in user's chat list, always rebuilt from the local chat database for the
 * current profile id. UpdateChatListTask fetches pages in the background. When a page finishes,
 * the list is re-read from the database rather than appended. Scrolling to the bottom requests the
 * next page, and swipe-to-refresh starts again at page 1. A Handler re-reads the database every
 * 5000 ms until onDestroy. Tapping a chat opens the MessagesHistory fragment, tapping an avatar
 * opens UserProfile, and a long press asks before deleting. The static inst lets other code
 * trigger refresh() on the last created instance.
 */
package com.training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.training.adapter.ChatListAdapter;
import com.training.db.service.ChatDBService;
import com.training.fragment.MessagesHistory;
import com.training.fragment.UserProfile;
import com.training.helper.SPHelper;
import com.training.model.db.Chat;
import com.training.programs.R;
import com.training.task.DeleteChatTask;
import com.training.task.UpdateChatListTask;
import com.training.tracker.data.Profile;
import com.training.tracker.data.ProfilePreferences;
import com.training.utils.TempData;
import com.training.view.ChatItemView;

import java.util.ArrayList;
import java.util.List;

public class ChatsActivity extends MenuActivity {
    /**
     * Set near the end of onCreate and read only by refresh().
     */
    private static ChatsActivity inst = null;
    /**
     * Turned false when a page comes back empty or fails, which stops loadPage. Only
     * swipe-to-refresh sets it true again.
     */
    private boolean availableMore = true;
    /**
     * Page number sent with the next request. It starts at 1 and grows by one after each non-empty
     * result.
     */
    private int currentPage = 1;

    /**
     * Listview and Views
     */
    private ArrayList<Chat> mChats;
    private ListView mListView;
    private ChatListAdapter mListViewAdapter;
    private View mLoadingFooter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ChatDBService chatDBService;

    private Handler updateChatHandler;
    private UpdateChatListTask updateChatListTask;

    private Runnable updateRunnable;

    /**
     * Controls whether the block item is shown when the options menu is built.
     */
    private boolean mBlockEnable = false;

    /**
     * Empties the in-memory list and requests the page currentPage points to. It does nothing
     * before any instance exists.
     */
    public static void refresh() {
        if (inst != null) {
            inst.mChats.clear();
            inst.loadPage();
        }
    }

    /**
     * If no profile is cached in TempData, it is restored from preferences along with the stored
     * token. updateList shows nothing without a profile.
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
        // Must run before anything calls updateList, which reads the profile.
        checkProfile();
        setContentView(R.layout.list);

        chatDBService = new ChatDBService(this);

        mLoadingFooter = getLayoutInflater().inflate(R.layout.loading_footer, null);
        mLoadingFooter.setVisibility(View.VISIBLE);

        // The first page load starts here, before the list view exists. This works because
        // loadPage only touches mLoadingFooter, inflated above, and the task's callback runs
        // later.
        if (mChats == null || (mChats != null && mChats.size() == 0)) {
            mChats = new ArrayList<>();
            loadPage();
        }
        mListView = (ListView) findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(0, 132, 180));

        // The footer is added as non-selectable, but it still counts in totalItemCount for the
        // scroll check.
        mListView.addFooterView(mLoadingFooter, null, false);
        mListViewAdapter = new ChatListAdapter(this, mChats, new ChatItemView.OnAvatarClickListener() {
            @Override
            public void onClick(long userId) {
                showProfile(userId);
            }
        }, new ChatListAdapter.OnItemActionClickListener() {
            @Override
            public void onItemClick(View view, Chat model, int position) {
                showDialog(model);
            }

            @Override
            public void onItemLongClick(View view, final Chat model, int position) {
                removeChat(model);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts paging so a refresh asks for page 1 again even after the end was
                // reached.
                currentPage = 1;
                availableMore = true;
                loadPage();
            }
        });

        mListView.setAdapter(mListViewAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen. With 10 chats plus the footer,
                // totalItemCount is 11, so rows 0 to 10 visible gives 0+11==11. loadPage ignores
                // repeats while a task runs or no pages remain.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadPage();
                }
            }
        });

        // Assigned before updateList so refresh() can reach this instance from here on.
        inst = this;
        updateList();
        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                // An empty back stack means the user has come back from a fragment to the list, so
                // it is reloaded from the database.
                if (fm.getBackStackEntryCount() == 0) {
                    updateList();
                }
            }
        });
        updateChatHandler = new Handler();
        requestUpdateList();
        selectItemInMenu(2);
    }

    /**
     * Each run posts a new runnable that calls this method again, giving a 5000 ms polling loop.
     * updateRunnable always holds the latest one so onDestroy can remove it.
     */
    private void requestUpdateList() {
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateList();
                requestUpdateList();
            }
        };
        updateChatHandler.postDelayed(updateRunnable, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateChatHandler != null) {
            updateChatHandler.removeCallbacks(updateRunnable);
        }
        // Stops an in-flight page request so its callback doesn't update a destroyed screen.
        if (updateChatListTask != null && updateChatListTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateChatListTask.cancel(true);
        }
    }

    private void loadPage() {
        // Starts a request only if none is running and more pages may exist.
        if ((updateChatListTask == null ||
                updateChatListTask.getStatus() != AsyncTask.Status.RUNNING)
                && availableMore) {
            mLoadingFooter.setVisibility(View.VISIBLE);
            updateChatListTask = new UpdateChatListTask(this, new UpdateChatListTask.OnFinishListener() {
                @Override
                public void onFinish(List<Chat> result) {
                    // An empty page marks the end of the data. Otherwise the page counter moves
                    // on.
                    if (result.isEmpty()) {
                        availableMore = false;
                    } else {
                        currentPage++;
                    }
                    updateList();
                }

                @Override
                public void onError(Exception e) {
                    availableMore = false;
                    updateList();
                }
            });
            // The page number is passed as a one-element parameter array.
            updateChatListTask.executeAsyncTask(new Integer[]{currentPage});
        }
    }

    /**
     * Replaces the whole list with every chat stored for the current profile, so paged results
     * show up once they are saved to the database. It does nothing while no profile is cached.
     */
    private synchronized void updateList() {
        Profile myProfile = TempData.getInstance().getMyProfile();
        if (myProfile != null) {
            mLoadingFooter.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mChats.clear();
            mChats.addAll(chatDBService.getAllModels(myProfile.getId()));
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    private void removeChat(final Chat chat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_comment);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The server delete runs asynchronously, while the in-memory list and the database
                // are updated at once without waiting for it.
                new DeleteChatTask(ChatsActivity.this, null).executeAsyncTask(new Long[]{chat.getId()});
                mChats.remove(chat);
                chatDBService.removeModel(chat);
                mListViewAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again, so the block item's visibility
     * follows the new flag.
     */
    public void setEnableBlockUser(boolean enabled) {
        mBlockEnable = enabled;
        supportInvalidateOptionsMenu();
    }

    @Override
    public synchronized boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu before inflating so repeated rebuilds don't duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_dialogs, menu);
        menu.findItem(R.id.action_block).setVisible(mBlockEnable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_block:
                // Looks the fragment up by the tag showDialog gives it. The result is null when no
                // message history is showing.
                MessagesHistory messagesHistory = (MessagesHistory) getSupportFragmentManager().findFragmentByTag("messagehistory");
                if (messagesHistory != null) {
                    messagesHistory.doBlackList();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProfile(long userId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adding to the back stack lets Back return to the list, and that triggers the reload in
        // the back-stack listener.
        ft.replace(R.id.list, UserProfile.newInstance((int) userId), "peopledetail");
        ft.addToBackStack("chathistory");
        ft.commit();
    }

    public void showDialog(Chat chat) {
        RootActivity.checkAndShowLoadPhotoDialog(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.list, MessagesHistory.newInstance(chat), "messagehistory");
        ft.addToBackStack("chathistory");
        ft.commit();
        // Sets the unread count to zero and saves it, so the chat shows as read when the list is
        // rebuilt from the database.
        chat.setNewMessagesCount(0);
        chatDBService.saveModel(chat);
    }
}
