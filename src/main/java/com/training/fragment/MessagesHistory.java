/*
 * Shows the conversation with one profile: messages are read from the local message database into
 * mMessages, and the adapter renders that list. Background tasks fetch older pages when the list
 * is scrolled to the top, and poll for new messages through a one-shot Timer that is re-armed
 * after each poll. After a task finishes, updateMessageHistory reloads the list from the database,
 * but only if the first or last message differs from what is shown. The action bar gets a custom
 * profile view while the view exists and is put back in onDestroyView. An emotion popup is sized
 * to the keyboard height that a global layout listener measures.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.training.ChatsActivity;
import com.training.PurseActivity;
import com.training.RootActivity;
import com.training.adapter.MessageHistoryAdapter;
import com.training.db.service.MessageDBService;
import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.emotions.view.EmotionPopupWindow;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.model.db.Profile;
import com.training.programs.R;
import com.training.service.builder.ChatDatabaseEntityBuilder;
import com.training.service.builder.ProfileDatabaseEntityBuilder;
import com.training.service.exception.SendMessageException;
import com.training.task.AbstractUpdateMessageTask;
import com.training.task.DeleteMessageTask;
import com.training.task.GetLastMessagesListTask;
import com.training.task.GetMessageListTask;
import com.training.utils.DialogUtil;
import com.training.utils.TempData;
import com.training.view.BaseAbstractMessageItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat Dialogs screen
 *
 */
public class MessagesHistory extends Fragment {

	/**
	 * Milliseconds to wait after a failed page load before scrolling to the top may request a page
	 * again.
	 */
	private static final long UPDATE_FAIL_INTERVAL = 5000;

    /**
     * Action bar state read in onCreateView before initActionBar changes it, and restored in
     * onDestroyView.
     */
    private View restoredCustomView;
	/**
	 * The other participant; its id goes to every task and database query.
	 */
	private Profile mProfile;
	/**
	 * The current user, converted from TempData; set as sender of new messages and used to decide
	 * which messages may be deleted.
	 */
	private Profile ownerUserProfile;

	private Chat mChat;

	/**
	 * Shared with the adapter and refilled in place with clear and addAll, so the adapter keeps
	 * seeing the same list.
	 */
	ArrayList<Message> mMessages;
	MessageHistoryAdapter mListViewAdapter;
	View mLoadingHeader;
	ListView mListView;

	private EditText mAddEditText;

	/**
	 * Becomes false once a page comes back empty; loadPage does nothing after that.
	 */
	private boolean availableMore = true;
	/**
	 * One-based page number sent to GetMessageListTask; it grows only after a non-empty page.
	 */
	private int currentPage = 1;

    private String restoredTitle;
    private int restoredDisplayOptions;

    private GetMessageListTask updateMessageListTask;
	private GetLastMessagesListTask getLastMessageTask;
	private MessageDBService messageDBService;

	private ImageView smilePanelImageView;
	private Timer timer;
	/**
	 * Zero means no failure yet, so the first scroll to the top loads at once.
	 */
	private long lastFailUpdateTime = 0;

	/**
	 * Written by the layout listener; true while the list is at least 100 px shorter than its
	 * keyboard-free height.
	 */
	private boolean keyboardExpanded = false;

	/**
	 * Set when the smile button is tapped while the keyboard is hidden; the layout listener opens
	 * the panel once the keyboard appears, then clears it.
	 */
	private boolean needOpenSmilePanel = false;
	private EmotionPopupWindow smileWindow;
	/**
	 * True while the last row is visible; updateMessageHistory only jumps to the newest message
	 * then, so reading older messages is not interrupted.
	 */
	private boolean needScrollToBottom = true;

	/**
	 * Converts the tracker chat to the database model and delegates.
	 */
	public static Fragment newInstance(com.training.tracker.data.Chat chat){
		Chat modelObject = new ChatDatabaseEntityBuilder().convert(chat);
		return newInstance(modelObject);
	}

	/**
	 * Stores the chat, and through setChat its user as the profile argument.
	 */
	public static Fragment newInstance(Chat chat) {
		MessagesHistory f = new MessagesHistory();
		f.setChat(chat);
		return f;
	}

	public static MessagesHistory newInstance(com.training.tracker.data.Profile profile, int position) {
		Profile modelObject = new ProfileDatabaseEntityBuilder().convert(profile);
		return newInstance(modelObject, position);
	}

	/**
	 * Only the profile is stored; no chat is set on this path.
	 */
	public static MessagesHistory newInstance(Profile profile, int position) {
		MessagesHistory f = new MessagesHistory();
		f.setProfile(profile);
		return f;
	}

	/**
	 * The profile is kept in the arguments too, from which a recreated fragment reads it.
	 */
	private void setProfile(Profile profile) {
		this.mProfile = profile;
		Bundle args = new Bundle();
		args.putSerializable("profile", profile);
		setArguments(args);
	}

	/**
	 * The chat's user becomes the profile shown and queried.
	 */
	private void setChat(final Chat chat){
		this.mChat = chat;
		setProfile(mChat.getUser());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();

		View view = inflater.inflate(R.layout.fragment_chat_dialog, null);

		// Reads the profile from the arguments, so a fragment recreated by the system gets it back
		// even though the field was lost.
		mProfile = (Profile) getArguments().getSerializable("profile");
		ownerUserProfile = new ProfileDatabaseEntityBuilder()
				.convert(TempData.getInstance().getMyProfile());

		messageDBService = new MessageDBService(getActivity());

		// Must run before initActionBar, which replaces the display options and custom view.
		restoredTitle = actionBar.getTitle() == null ? null : actionBar.getTitle().toString();
		restoredDisplayOptions = actionBar.getDisplayOptions();
		restoredCustomView = actionBar.getCustomView();

		mAddEditText = (EditText) view.findViewById(R.id.add_text);
		smilePanelImageView = (ImageView) view.findViewById(R.id.smile_btn);

		// Shown while a page loads; hidden again by updateMessageHistory or by the page task's
		// onError.
		mLoadingHeader = inflater.inflate(R.layout.loading_footer, null);
		mLoadingHeader.setVisibility(View.GONE);

		// mMessages outlives the view when the fragment comes back from the back stack. Because of
		// that, the first page is requested once per fragment instance, not once per view; a view
		// built again schedules the polling that onDestroyView stopped (a poll cancelled there may
		// still be running).
		if (mMessages == null) {
			mMessages = new ArrayList<Message>();
			// load first page
			loadPage(true);
		} else {
			timerLoadNew();
		}

		mListView = (ListView) view.findViewById(R.id.listView);
		// The header takes list position 0, so adapter items start at position 1; the long-click
		// handler subtracts one for this. Passing false keeps the header unselectable.
		mListView.addHeaderView(mLoadingHeader, null, false);

		mListView.setDividerHeight(0);

		mListViewAdapter = new MessageHistoryAdapter(getActivity(), mMessages,
				new BaseAbstractMessageItemView.OnAvatarClickListener() {

					@Override
					public void onClick(long profileId) {
						showProfile(profileId);
					}

				});

		mListView.setAdapter(mListViewAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Item 0 is the loading header, so this fires whenever the top is reached;
				// loadPage drops the call if a page task is running or no pages remain. Example: a
				// failure at t=10000 blocks reloads until t passes 15000.
				if (firstVisibleItem == 0) {
					if (System.currentTimeMillis() > lastFailUpdateTime + UPDATE_FAIL_INTERVAL) {
						loadPage(false);
					}
				}

				// Example: first=40, visible=10, total=50 gives 50 == 50, so new messages will
				// scroll into view.
				needScrollToBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}

		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Minus one skips the header row; only the user's own messages open the delete
				// dialog, and other long clicks are not consumed.
				final Message message = mMessages.get(position - 1);
				if (message.getSender().getId() == ownerUserProfile.getId()) {
					removeMessage(message);
					return true;
				}
				return false;
			}
		});

		view.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Runs on every tap, before and regardless of the message.
				RootActivity.checkAndShowLoadPhotoDialog(getActivity());
				if (mProfile != null) {
					// Trimmed input; an empty result is dropped by sendMessage, but the field is
					// cleared anyway.
					String content = mAddEditText.getText().toString().trim();
					mAddEditText.setText("");

					sendMessage(content, Message.Type.MESSAGE);
				}
			}
		});

		EmotionPopupWindow.OnEmotionPanelActionListener onSmileActionListener = new EmotionPopupWindow.OnEmotionPanelActionListener() {
			@Override
			public void onBackspace(View v) {
				mAddEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}

			@Override
			public void onEmotionClick(Emotion smile) {
				// Smileys are inserted as text at the cursor; stickers are sent at once as their
				// own message of type STICKER.
				switch (smile.getType()) {
					case SMILE:
						int position = mAddEditText.getSelectionStart();
						mAddEditText.getText().insert(position, smile.getCode());
						break;
					case STICKER:
						sendMessage(smile.getCode(), Message.Type.STICKER);
						break;
				}
			}
		};
		// The storage is initialised before the popup window that reads from it is built.
		EmotionStorage.init(getActivity(), TempData.getInstance().getLanguage());
		smileWindow = new EmotionPopupWindow(getActivity(), onSmileActionListener);

		mListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private int fullScreenHeight;

					@Override
					public void onGlobalLayout() {
						// fullScreenHeight starts at 0, so the first layout gives a negative value
						// and takes the else branch, which records the keyboard-free height.
						// Example: 1200 recorded, list now 700, gives 500 > 100, so the keyboard
						// is open and the panel becomes 500 px tall.
						int keyboardHeight = fullScreenHeight - mListView.getHeight();
						if (keyboardHeight > 100) {
							keyboardExpanded = true;

							smileWindow.setHeight(keyboardHeight);

							if (needOpenSmilePanel) {
								smileWindow.showAtBottom(mListView);
								needOpenSmilePanel = false;
								smilePanelImageView.setImageResource(R.drawable.ic_action_keyboard);
							}
						} else {
							keyboardExpanded  = false;
							if (smileWindow.isShowing()) {
								smileWindow.dismiss();
							}
							fullScreenHeight = mListView.getHeight();
							smilePanelImageView.setImageResource(R.drawable.ic_action_smiley);
						}
					}
				});
		view.findViewById(R.id.smile_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With the keyboard hidden, it is forced open and the panel waits for the layout
				// listener; otherwise the tap toggles the panel over the keyboard.
				if (!keyboardExpanded) {
					mAddEditText.requestFocus();
					((InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					needOpenSmilePanel = true;
				} else {
					if (smileWindow.isShowing()) {
						smileWindow.dismiss();
						smilePanelImageView.setImageResource(R.drawable.ic_action_smiley);
					} else {
						smileWindow.showAtBottom(mListView);
						smilePanelImageView.setImageResource(R.drawable.ic_action_keyboard);
					}
				}
			}
		});

		initActionBar();
		// Reset so the initial database contents end at the newest message.
		needScrollToBottom = true;
		updateMessageHistory();

		return view;
	}

	private void removeMessage(final Message message) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());

		builder.setTitle( R.string.delete_comment );

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the delete request and removes the message from the list and database at
				// once, without waiting for the task's result.
				new DeleteMessageTask(getActivity(), null).executeAsyncTask(message.getId());
				mMessages.remove(message);
				messageDBService.removeModel(message);
				mListViewAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.no, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void initActionBar() {
		if (mProfile != null) {

			ActionBar actionBar = ((ActionBarActivity) getActivity())
					.getSupportActionBar();

			// Replaces all display options with the custom view only; onDestroyView puts the saved
			// options back.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			View view = View.inflate(getActivity(), R.layout.fragment_action_bar_profile, null);
			TextView networkStatusTextView = (TextView) view.findViewById(R.id.networkStatus);
			if (mProfile.isOnline()) {
				networkStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online, 0, 0, 0);
				networkStatusTextView.setText(getResources().getString(R.string.profile_online));
			} else {
				networkStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);
				networkStatusTextView.setText(getResources().getString(R.string.profile_offline));
			}
			TextView name = (TextView) view.findViewById(R.id.nameTextView);
			name.setText(mProfile.getName());
			ActionBar.LayoutParams layoutParams =
					new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;

			actionBar.setCustomView(view, layoutParams);

			// Exact class comparison, so a subclass of ChatsActivity is not matched.
			if (getActivity().getClass() == ChatsActivity.class) {
				((ChatsActivity) getActivity()).setEnableBlockUser(true);
			}
		}
	}

	@Override
	public void onDestroyView() {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayOptions(restoredDisplayOptions);
		actionBar.setCustomView(restoredCustomView);
		actionBar.setTitle(restoredTitle);

		// Cancelling the tasks and the timer stops the poll chain, which is only re-armed from
		// task callbacks or a rebuilt view.
		if (updateMessageListTask != null) {
			updateMessageListTask.cancel(true);
		}
		if (getLastMessageTask != null) {
			getLastMessageTask.cancel(true);
		}
		if (timer != null){
			timer.cancel();
		}

		if (getActivity().getClass() == ChatsActivity.class) {
			((ChatsActivity) getActivity()).setEnableBlockUser(false);
		}

		super.onDestroyView();

	}

	/**
	 * Schedules a single run 5000 ms later; polling continues only because the task callbacks call
	 * this again. Each call creates a new Timer and overwrites the field.
	 */
	private void timerLoadNew() {
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The Timer thread hands the task to the UI thread, where it runs again. It only
				// polls while the fragment is still attached to an activity.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					// The Timer thread posts this same task to the list's UI thread, where the
					// Looper check falls through to the else branch.
					mListView.post(this);
				} else if (!isDetached() && getActivity() != null) {
					loadNewMessages();
				}
			}
		}, 5000);
	}

	private void loadNewMessages() {
		// If a poll is already running, nothing new starts; that poll's callback re-arms the
		// timer.
		if (getLastMessageTask == null || getLastMessageTask.getStatus() != AsyncTask.Status.RUNNING) {
			getLastMessageTask = new GetLastMessagesListTask(getActivity(), new AbstractUpdateMessageTask.OnFinishListener() {
				@Override
				public void onFinish(List result) {
					timerLoadNew();

					if (!result.isEmpty()) {
						updateMessageHistory();
					}
				}

				@Override
				public void onError(Exception e) {
					// Exact class match. On this path the timer is not re-armed, and the list is
					// reloaded to show the stored message state.
					if (e.getClass() == SendMessageException.class) {
						showSendMessageError(e);
						updateMessageHistory();
					} else {
						timerLoadNew();
					}
				}
			});
			// Id of the newest locally stored message for the current user, sent with the peer's
			// id so the task fetches what came after it.
			long lastMessageId = messageDBService.getLastMessageId
					(TempData.getInstance().getMyProfile().getId());
			long userId = mProfile.getId();
			getLastMessageTask.executeAsyncTask(userId, lastMessageId);
		}
	}

	private void showSendMessageError(Exception e) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(e.getMessage());
		// The positive button opens PurseActivity; the negative one only closes the dialog.
		alert.setPositiveButton(getString(R.string.purse_users_alert_add_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(getActivity(), PurseActivity.class);
				startActivity(intent);
			}
		});
		alert.setNegativeButton(getString(R.string.purse_users_alert_cancel_button), null);
		alert.show();
	}

	private void loadPage(final boolean moveToLast) {
		// Only one page task runs at a time, and none once availableMore is false or no profile is
		// set.
		if ((updateMessageListTask == null
				|| updateMessageListTask.getStatus() != AsyncTask.Status.RUNNING)
				&& availableMore
				&& mProfile != null) {

			mLoadingHeader.setVisibility(View.VISIBLE);

			updateMessageListTask = new GetMessageListTask(getActivity(),
					new AbstractUpdateMessageTask.OnFinishListener() {
						@Override
				public void onFinish(List result) {
					// Finishing page 1, with or without results, starts the polling chain;
					// currentPage is checked before it is incremented.
					if (currentPage == 1) loadNewMessages();

					// An empty page means no older messages remain.
					if (result.isEmpty()) {
						availableMore = false;
					} else {
						currentPage++;
					}

					updateMessageHistory();
				}

						@Override
						public void onError(Exception e) {
							// The failure time blocks scroll-triggered retries for
							// UPDATE_FAIL_INTERVAL.
							if (currentPage == 1) loadNewMessages();

							lastFailUpdateTime = System.currentTimeMillis();
							mLoadingHeader.setVisibility(View.GONE);
						}
					});

			long userId = mProfile.getId();
			updateMessageListTask.executeAsyncTask(userId, (long) currentPage);
		}
	}

	/**
	 * Synchronized because it is entered from several task callbacks; after detaching, the views
	 * are not touched.
	 */
	synchronized private void updateMessageHistory() {


		if (isDetached()) {
			return;
		}

		mLoadingHeader.setVisibility(View.GONE);

		// Replaces the whole list with every database message between the two users.
		if (isNeedUpdateList()) {
			mMessages.clear();
			mMessages.addAll(
					messageDBService.getAllModels(ownerUserProfile.getId(), mProfile.getId()));
			mListViewAdapter.notifyDataSetChanged();
			if (needScrollToBottom) {
				mListView.setSelection(mMessages.size() - 1);
			}
		}
	}

	/**
	 * Returns true when the list is empty or the database has no first or last message; otherwise
	 * only the two ends are compared by id and status. Example: a new incoming message changes the
	 * last id and forces a reload, while a status change in the middle alone does not.
	 */
	private boolean isNeedUpdateList() {
		boolean updateNeeded = true;

		if (!mMessages.isEmpty()) {

			Message firstMessage = messageDBService.getFirstMessage(ownerUserProfile.getId(), mProfile.getId());
			Message lastMessage = messageDBService.getLastMessage(ownerUserProfile.getId(), mProfile.getId());

			if (firstMessage != null && lastMessage != null) {
				Message firstShowedMessage = mMessages.get(0);
				Message lastShowedMessage = mMessages.get(mMessages.size() - 1);

				boolean firstChanged = firstMessage.getId() != firstShowedMessage.getId()
						|| firstMessage.getStatus() != firstShowedMessage.getStatus();
				boolean lastChanged = lastMessage.getId() != lastShowedMessage.getId()
						|| lastMessage.getStatus() != lastShowedMessage.getStatus();

				updateNeeded = firstChanged || lastChanged;
			}
		}

		return updateNeeded;
	}

	/**
	 * Null or empty data is ignored.
	 */
	private void sendMessage(String data, Message.Type type){
		if(data!=null&& !data.isEmpty()) {

			Message mes = new Message();
			mes.setContent(data);
			mes.setData(data);
			mes.setSender(ownerUserProfile);
			mes.setRecipient(mProfile);
			// Empty time and NOT_SENT status mark a message created locally.
			mes.setTime("");
			mes.setStatus(Message.Status.NOT_SENT);
			mes.setType(type);
			mes.setOwner(ownerUserProfile);

			// Shown and stored at once; the next isNeedUpdateList sees a new last id.
			mMessages.add(mes);
			mListViewAdapter.notifyDataSetChanged();
			mListView.setSelection(mMessages.size() - 1);

			messageDBService.saveNewMessageModel(mes);

			// Selects the last row again after 100 ms, once the list has laid out the added row.
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(mMessages.size() - 1);
				}
			}, 100);

		}
	}

	private void showProfile(long profileId) {
		// Taps on the user's own avatar are ignored.
		if (profileId != ownerUserProfile.getId()) {
			hideKeyboard();

			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fr = UserProfile.newInstance((int)profileId);

			// Replaces the R.id.list container and adds to the back stack; returning rebuilds this
			// view with mMessages kept.
			ft.replace(R.id.list, fr, "peopledetail");
			ft.addToBackStack("messagehistory");
			ft.commit();
		}
	}

	private void hideKeyboard() {
		View view = getActivity().getCurrentFocus();
		// toggleSoftInput flips the keyboard state, so it is only called while the keyboard is
		// known to be open.
		if (view != null && keyboardExpanded) {
			((InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			keyboardExpanded = false;
		}

		if (smileWindow != null && smileWindow.isShowing()) {
			smileWindow.dismiss();
		}
	}

	/**
	 * Asks for confirmation; accepting opens the profile screen of the current peer.
	 */
	public void doBlackList() {
		DialogUtil.showQuestionDialog(
				getActivity(),
				R.string.profile_dialog_black_list_title,
				R.string.profile_dialog_black_list_move_to_profile,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProfile(mProfile.getId());
					}
				});
	}
}
