/*
 * Runs a group chat screen for one chat theme: it loads pages of messages from the server, shows
 * them in a list, sends text and sticker messages, deletes the user's own messages and can address
 * a message to another author. mMessages backs the adapter. loadPage(true) fetches page 1 and
 * replaces the list, while scrolling to the top fetches the next page and inserts it above the
 * current rows. A Timer chain re-runs page 1 on the UI thread every UPDATE_FAIL_INTERVAL, but only
 * while the user is at the bottom of the list. The action bar is replaced in onCreateView and put
 * back in onDestroyView. An emoticon popup is sized and shown from list-height changes caused by
 * the soft keyboard.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.training.MenuActivity;
import com.training.PurseActivity;
import com.training.RootActivity;
import com.training.adapter.GroupChatMessageAdapter;
import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.emotions.view.EmotionPopupWindow;
import com.training.model.app.GroupChatMessage;
import com.training.model.db.Message;
import com.training.model.db.Profile;
import com.training.programs.R;
import com.training.service.GroupChatService;
import com.training.service.builder.ProfileDatabaseEntityBuilder;
import com.training.task.BaseServerTask;
import com.training.task.DeleteGroupChatMessage;
import com.training.task.GetGroupChatMessagesTask;
import com.training.task.SendGroupChatMessageTask;
import com.training.utils.TempData;
import com.training.view.BaseAbstractMessageItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GroupChatMessageHistory extends Fragment {

    /**
     * Argument keys read in onCreateView: the theme id as a long and the theme name as a string.
     */
    public final static String ARG_THEME_ID = "themeId";
    public final static String ARG_THEME_NAME = "themeName";

    protected ListView mListView;
    protected EditText mAddEditText;
    protected SendGroupChatMessageTask mSendGroupChatMessageTask;
    /**
     * Backing list shared with the adapter, with index 0 as the top row. It is only created when
     * null, so a view recreated on the same instance keeps its messages and skips the first load.
     */
    protected ArrayList<GroupChatMessage> mMessages;

    protected GetGroupChatMessagesTask mGetGroupChatMessagesTask;

    protected GroupChatMessageAdapter mListViewAdapter;

    /**
     * Number of the next page to request. loadPage(true) resets it to 1, and it grows only when a
     * page comes back non-empty.
     */
    protected int currentPage = 1;

    /**
     * Header row at the top of the list, shown while a page after the first loads. Being a header,
     * it shifts every list position one above its index in mMessages.
     */
    protected View mLoadingHeader;

    /**
     * Action bar state saved in onCreateView before initActionBar overwrites it, and restored in
     * onDestroyView.
     */
    protected String restoredTitle;
    protected int restoredDisplayOptions;
    protected View restoredCustomView;

    protected Profile ownerUserProfile;
    protected Timer timer;

    /**
     * Time of the last failed load. Scroll-triggered loads wait UPDATE_FAIL_INTERVAL after it,
     * e.g. after a failure at t=10000, top-of-list scrolls before t=15000 load nothing.
     */
    protected long lastFailUpdateTime = 0;

    /**
     * Also the polling period used by timerLoadNew.
     */
    private static final long UPDATE_FAIL_INTERVAL = 5000;
    /**
     * Marks that no addressee is set. Stickers are sent with recipient 0 instead.
     */
    private static final long EMPTY_RECIPIENT_ID = -1;

    protected long mChatId;
    protected String mThemeName;
    protected TextView onlineTextView;
    /**
     * Addressee chosen by tapping another author's message. mRecipientName holds the name plus ",
     * ", the prefix the input must keep for the addressee to stay set.
     */
    protected String mRecipientName = "";
    protected long mRecipientId = EMPTY_RECIPIENT_ID;

    /**
     * Cleared once a page after the first comes back empty, which stops top-of-list loads until
     * loadPage(true) sets it again.
     */
    protected boolean availableMore = true;
    protected boolean keyboardExpanded = false;
    /**
     * Set when the smile button is pressed with the keyboard hidden. The layout listener then
     * opens the panel once the keyboard appears and clears the flag.
     */
    protected boolean needOpenSmilePanel = false;

    protected ImageView smilePanelImageView;
    protected EmotionPopupWindow smileWindow;

    /**
     * True while the last row is visible. The poll reloads only in that state, so it does not move
     * a user who is reading earlier messages.
     */
    protected boolean needScrollToBottom = true;

    public GroupChatMessageHistory() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        View view = inflater.inflate(R.layout.fragment_chat_dialog, null);

        // A missing theme id reads as 0, and a missing name as null.
        mChatId = getArguments().getLong(ARG_THEME_ID);
        mThemeName = getArguments().getString(ARG_THEME_NAME);

        // Own profile. Its id tells the user's own messages apart when tapping rows and opening
        // profiles, and it fills the author fields of sent messages.
        ownerUserProfile = new ProfileDatabaseEntityBuilder().convert(TempData.getInstance().getMyProfile());

        restoredTitle = actionBar.getTitle() == null ? null : actionBar.getTitle().toString();
        restoredDisplayOptions = actionBar.getDisplayOptions();
        restoredCustomView = actionBar.getCustomView();

        mAddEditText = (EditText) view.findViewById(R.id.add_text);
        smilePanelImageView = (ImageView) view.findViewById(R.id.smile_btn);

        mLoadingHeader = inflater.inflate(R.layout.loading_footer, null);
        mLoadingHeader.setVisibility(View.GONE);

        // First creation only: starts the page 1 load, which scrolls to the last message when it
        // finishes.
        if (mMessages == null) {
            mMessages = new ArrayList<GroupChatMessage>();
            loadPage(true);
        }

        mListView = (ListView) view.findViewById(R.id.listView);
        // Because of this header, click handlers below use position - 1 to index mMessages.
        mListView.addHeaderView(mLoadingHeader, null, false);
        mListView.setDividerHeight(0);

        mListViewAdapter = new GroupChatMessageAdapter(getActivity(), mMessages, new BaseAbstractMessageItemView.OnAvatarClickListener() {

            @Override
            public void onClick(long id) {
                showProfile(id);
            }
        });
        mListView.setAdapter(mListViewAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {



            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the first row is visible. Repeated calls
                // are harmless, because loadPage drops calls while a load is running and stops
                // once availableMore is false.
                if ((firstVisibleItem == 0) && (System.currentTimeMillis() > lastFailUpdateTime + UPDATE_FAIL_INTERVAL)) {
                    loadPage(false);
                }

                // e.g. first=40, visible=10, total=50 gives true, so the poll may reload. first=30
                // gives 40 < 50, so it skips.
                needScrollToBottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;
            }
        });


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Only the user's own messages can be deleted. Returning false leaves the long
                // press unconsumed.
                final GroupChatMessage message = mMessages.get(position - 1);
                if (!message.isMy()) {
                    return false;
                }
                removeMessage(message);
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupChatMessage message = mMessages.get(position - 1);
                // Tapping another author's message prefills "Name, " with only the name colored.
                // For "Ann, " (length 5) the span covers 0..3 and leaves ", " uncolored.
                if (message.getAuthorId() != ownerUserProfile.getId()) {
                    mRecipientId = message.getAuthorId();
                    mRecipientName = message.getAuthorName() + ", ";
                    SpannableString spanString = new SpannableString(mRecipientName);
                    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_primary)), 0, mRecipientName.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mAddEditText.setText(spanString);
                    // Cursor goes after the prefix so typing continues the message.
                    mAddEditText.setSelection(mAddEditText.length());
                }
            }
        });

        OnClickListener buttonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                RootActivity.checkAndShowLoadPhotoDialog(getActivity());


                // Trimmed text that ends up empty is ignored by sendMessage. Clearing the field
                // still fires the text watcher, which drops the addressee because the empty text
                // no longer starts with the name.
                String messageData = mAddEditText.getText().toString().trim();

                sendMessage(messageData, Message.Type.MESSAGE, mRecipientId);

                mAddEditText.setText("");
            }
        };

        view.findViewById(R.id.add_btn).setOnClickListener(buttonClickListener);

        EmotionPopupWindow.OnEmotionPanelActionListener onSmileActionListener = new EmotionPopupWindow.OnEmotionPanelActionListener() {
            @Override
            public void onBackspace(View view) {
                // Deletes through a key event so the EditText removes the character before the
                // cursor as a hardware delete would.
                mAddEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public void onEmotionClick(Emotion smile) {
                // A smiley's code is inserted at the cursor to become part of the text, while a
                // sticker is sent at once as its own message with recipient 0.
                switch (smile.getType()) {
                    case SMILE:
                        final int position = mAddEditText.getSelectionStart();
                        mAddEditText.getText().insert(position, smile.getCode());
                        break;
                    case STICKER:
                        sendMessage(smile.getCode(), Message.Type.STICKER, 0);
                        break;
                }
            }
        };

        // Emotion data is initialised for the current language before the popup that shows it is
        // created.
        EmotionStorage.init(getActivity(), TempData.getInstance().getLanguage());

        smileWindow = new EmotionPopupWindow(getActivity(), onSmileActionListener);

        // Detects the soft keyboard by comparing the list height with its height while the keyboard is hidden
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // List height last seen with the keyboard hidden. It starts at 0, so the first
                    // layout gives a negative delta, takes the else branch and records the real
                    // height.
                    private int fullScreenHeight;

                    @Override
                    public void onGlobalLayout() {
                        int deltaHeight = this.fullScreenHeight - mListView.getHeight();

                        // A list more than 100 px shorter than its recorded height is taken as an
                        // open keyboard. The difference becomes the popup height so the panel
                        // fills the keyboard's area, e.g. 1200 recorded and 700 now gives 500.
                        if (deltaHeight > 100) {
                            keyboardExpanded = true;
                            smileWindow.setHeight(deltaHeight);

                            // Completes a smile-button press made while the keyboard was hidden.
                            if (needOpenSmilePanel) {
                                smileWindow.showAtBottom(mListView);
                                needOpenSmilePanel = false;
                                smilePanelImageView.setImageResource(R.drawable.ic_action_keyboard);
                            }

                        } else {
                            keyboardExpanded = false;
                            if (smileWindow.isShowing()) {
                                smileWindow.dismiss();
                            }
                            // Only updated in this branch, so the reference height always comes
                            // from a layout without the keyboard.
                            this.fullScreenHeight = mListView.getHeight();
                            smilePanelImageView.setImageResource(R.drawable.ic_action_smiley);
                        }
                    }
                });

        view.findViewById(R.id.smile_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three states: keyboard hidden shows it and defers the panel, panel showing
                // closes it, and keyboard open without the panel shows the panel. The icon tracks
                // which input the button will switch to.
                if (!keyboardExpanded) {
                    mAddEditText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    needOpenSmilePanel = true;
                } else if (smileWindow.isShowing()) {
                    smileWindow.dismiss();
                    smilePanelImageView.setImageResource(R.drawable.ic_action_smiley);
                } else {
                    smileWindow.showAtBottom(mListView);
                    smilePanelImageView.setImageResource(R.drawable.ic_action_keyboard);
                }
            }
        });

        mAddEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing away the "Name, " prefix drops the addressee and strips the color spans.
                // mRecipientName becomes null, but later checks are guarded by the id comparison
                // first.
                if (mRecipientId != EMPTY_RECIPIENT_ID && !mAddEditText.getText().toString().startsWith(mRecipientName)) {
                    mRecipientId = EMPTY_RECIPIENT_ID;
                    mRecipientName = null;
                    CharacterStyle[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
                    for (CharacterStyle span : spans) {
                        s.removeSpan(span);
                    }
                    mAddEditText.setSelection(mAddEditText.getText().length());
                }
            }
        });

        initActionBar();
        needScrollToBottom = true;
        // Starts polling at once. If the first-creation load is still running, that poll's
        // loadPage call is dropped.
        timerLoadNew(0);
        return view;
    }

    /**
     * After confirmation, starts the server delete and removes the row locally at once, without
     * waiting for the task's result.
     */
    private void removeMessage(final GroupChatMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_comment);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteGroupChatMessage deleteMessageTask = new DeleteGroupChatMessage(getActivity(), null);
                Long messageId = message.getId();
                deleteMessageTask.executeAsyncTask(messageId);
                mMessages.remove(message);
                mListViewAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a custom action bar with the theme name and an online count, where tapping the title
     * acts as back. The drawer stays disabled until onDestroyView re-enables it.
     */
    private void initActionBar() {
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = View.inflate(getActivity(), R.layout.element_group_chat_action_bar, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(mThemeName);
        titleTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        onlineTextView = (TextView) view.findViewById(R.id.onlineCountTextView);
        updateOnlineCount(0);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        actionBar.setCustomView(view, layoutParams);

        ((MenuActivity) getActivity()).setDrawerEnabled(false);
    }

    protected void updateOnlineCount(int count) {
        // The count is filled into the format string from resources. It starts at 0 and is updated
        // from each loaded page's watching value.
        onlineTextView.setText(String.format(getResources().getString(R.string.group_chat_online_count), count));
    }

    @Override
    public void onDestroyView() {
        // Puts back the action bar saved in onCreateView, stops running tasks and the pending
        // poll, and re-enables the drawer.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayOptions(restoredDisplayOptions);
        actionBar.setCustomView(restoredCustomView);
        actionBar.setTitle(restoredTitle);

        if (mGetGroupChatMessagesTask != null) {
            mGetGroupChatMessagesTask.cancel(true);
        }
        if (mSendGroupChatMessageTask != null) {
            mSendGroupChatMessageTask.cancel(true);
        }
        if (timer != null) {
            timer.cancel();
        }
        ((MenuActivity) getActivity()).setDrawerEnabled(true);

        super.onDestroyView();
    }

    /**
     * Each run schedules a one-shot task on a new Timer and stores it in timer, so the chain
     * continues by rescheduling itself rather than by a repeating schedule.
     */
    private void timerLoadNew(long delay) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer's background thread hands the task to the UI thread, where it runs
                // again with the paging fields and the tasks. It stops rescheduling once the
                // fragment is detached or has no activity.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // The Timer thread only forwards the task to the UI thread by posting it to
                    // the list.
                    mListView.post(this);
                } else if (!isDetached() && getActivity() != null) {
                    // The user is reading earlier rows, so this cycle skips the reload but keeps
                    // polling.
                    if (!needScrollToBottom) {
                        timerLoadNew(UPDATE_FAIL_INTERVAL);
                    } else {
                        // Here moveToLast is true, so loadPage restarts at page 1, replaces the
                        // list and scrolls to the last message.
                        loadPage(needScrollToBottom);
                        timerLoadNew(UPDATE_FAIL_INTERVAL);
                    }
                }
            }
        }, delay);
    }

    /**
     * Shows the failure's message with a button that opens PurseActivity and one that only closes
     * the dialog.
     */
    private void showSendMessageError(Exception e) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(e.getMessage());
        alert.setPositiveButton(getString(R.string.purse_users_alert_add_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(getActivity(), PurseActivity.class);
                startActivity(intent);
            }
        });
        alert.setNegativeButton(getString(R.string.purse_users_alert_cancel_button), null);
        alert.show();
    }

    /**
     * Loads currentPage for this chat. With moveToLast it restarts from page 1, replaces the list
     * and scrolls to the end. Otherwise it inserts the next page above and keeps the view near
     * where it was.
     */
    private void loadPage(final boolean moveToLast) {

        // At most one load runs at a time, and calls during a running load are dropped, including
        // polls and scroll triggers.
        if (mGetGroupChatMessagesTask == null || mGetGroupChatMessagesTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (moveToLast) {
                availableMore = true;
                currentPage = 1;
            }
            if (availableMore) {
                // The header spinner is shown only for pages after the first.
                if (currentPage != 1) {
                    mLoadingHeader.setVisibility(View.VISIBLE);
                }
                mGetGroupChatMessagesTask = new GetGroupChatMessagesTask(
                        getActivity(),
                        new BaseServerTask.OnFinishListener<GroupChatService.GroupChatMessagesResponse>() {

                            @Override
                            public void onFinish(GroupChatService.GroupChatMessagesResponse response) {
                                // Page 1 replaces everything, including locally added sent
                                // messages, with the server's copy.
                                if (currentPage == 1) {
                                    mMessages.clear();
                                }

                                List<GroupChatMessage> updateList = response.getMessages();
                                // The page is reversed and then inserted at index 0. For example,
                                // a response [c, b, a] ends up as a, b, c above the existing rows.
                                Collections.reverse(updateList);
                                mMessages.addAll(0, updateList);

                                // An empty page 1 leaves paging enabled. An empty later page ends
                                // it.
                                if (updateList.isEmpty()) {
                                    if (currentPage != 1) {
                                        availableMore = false;
                                    }
                                } else {
                                    currentPage++;
                                }
                                mLoadingHeader.setVisibility(View.GONE);
                                mListViewAdapter.notifyDataSetChanged();
                                updateOnlineCount(response.getWatching());
                                if (!updateList.isEmpty()) {
                                    if (moveToLast) {
                                        mListView.setSelection(mMessages.size() - 1);
                                    } else {
                                        // The new rows take positions 1..n after the header, so
                                        // selecting n puts the last inserted row at the top,
                                        // directly above the row that was first before.
                                        mListView.setSelection(updateList.size());
                                    }


                                }
                            }

                            @Override
                            public void onError(java.lang.Exception e) {
                                // Throttles only scroll-triggered loads. The timer keeps polling
                                // at its own interval.
                                lastFailUpdateTime = System.currentTimeMillis();
                                mLoadingHeader.setVisibility(View.GONE);
                            }

                        });

                GetGroupChatMessagesTask.Request request = new GetGroupChatMessagesTask.Request();
                request.setChatId(mChatId);
                request.setPage(currentPage);
                mGetGroupChatMessagesTask.executeAsyncTask(request);
            }
        }
    }

    /**
     * Appends the message locally at the bottom before the server call, so it appears immediately.
     * On error a dialog is shown, but the local row stays. Empty or null data sends nothing.
     */
    private void sendMessage(final String data, final Message.Type type, final long recipientId) {

        if (data != null && !data.isEmpty()) {
            final GroupChatMessage message = new GroupChatMessage();
            message.setData(data);
            message.setContent(data);
            message.setType(type);
            message.setRecipientId(recipientId);
            message.setAuthorId(ownerUserProfile.getId());
            message.setAuthorName(ownerUserProfile.getName());
            message.setUserPhoto(ownerUserProfile.getPhoto());
            message.setThemeId(mChatId);
            message.setMy(true);

            mMessages.add(message);
            mListViewAdapter.notifyDataSetChanged();
            mListView.setSelection(mMessages.size() - 1);

            SendGroupChatMessageTask.Request request = new SendGroupChatMessageTask.Request();
            request.setThemeId(mChatId);
            request.setGroupChatMessage(message);

            mSendGroupChatMessageTask = new SendGroupChatMessageTask(getActivity(), new BaseServerTask.OnFinishListener() {
                @Override
                public void onFinish(Object result) {
                }

                @Override
                public void onError(java.lang.Exception e) {
                    showSendMessageError(e);
                }

            });
            mSendGroupChatMessageTask.executeAsyncTask(request);

            // Scrolls again after 100 ms, once the list has laid out the added row.
            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.setSelection(mMessages.size() - 1);

                }
            }, 100);
        }
    }

    /**
     * Opens another user's profile in place of the list container and adds it to the back stack.
     * Taps on the user's own avatar do nothing, and the id is narrowed to int for UserProfile.
     */
    private void showProfile(long id) {
        if (id != ownerUserProfile.getId()) {
            hideKeyboard();
            FragmentManager fm = getActivity().getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.list, UserProfile.newInstance((int) id), "peopledetail");
            ft.addToBackStack("messagehistory");
            ft.commit();
        }
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();

        if (null != view) {
            // toggleSoftInput would open a hidden keyboard, so it is called only when the keyboard
            // is known to be expanded.
            if (keyboardExpanded) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                keyboardExpanded = false;
            }
        }

        if (smileWindow != null && smileWindow.isShowing()) {
            smileWindow.dismiss();
        }

    }
}
