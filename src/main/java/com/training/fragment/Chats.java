/*
 * Shows the signed-in user's chats in a pull-to-refresh list. The chats are fetched from the
 * server with the session token, parsed into Chat items and drawn by an ArrayAdapter that shares
 * the mChats list. Each load goes through loadChatList, which shows a footer spinner and sets
 * isLoadMore; the async task's onPostExecute clears the flag, hides the spinner and appends the
 * parsed chats. The static refresh(), the pull gesture and refreshPage all clear the list and
 * reload, and each of them is skipped while isLoadMore is set. Rows open the message history or a
 * user profile through the grandparent TrainingFragment, and a long press offers deletion.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.training.TrainingApplication;
import com.training.programs.R;
import com.training.tracker.data.Chat;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.text.ParseException;
import java.util.ArrayList;

public class Chats extends Fragment {
	
	private static final String KEY_CONTENT = "ChatFragment:array";
	PullToRefreshListView mListView;
	/**
	 * True from the moment loadChatList starts a request until updateChats handles its result;
	 * every refresh path checks it before clearing the list.
	 */
	boolean isLoadMore = false;
	MyAdapter mListViewAdapter;
	ArrayList<Chat> mChats;
	View mLoadingFooter;
	/**
	 * Set at the end of onCreateView, after the adapter and list view exist, so refresh() only
	 * touches a fully built instance.
	 */
	private static Chats inst = null;
	
	/**
	 * Does nothing until onCreateView has run at least once, nor while a load runs. The list is
	 * cleared first, so it stays empty until the response arrives.
	 */
	public static void refresh() {
		if(inst!= null && !inst.isDetached() && !inst.isLoadMore) {
			inst.mChats.clear();
			inst.mListViewAdapter.notifyDataSetChanged();
			inst.loadChatList();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layout.list holds a plain ListView (ChatsActivity, GroupChatsActivity); this one pulls to refresh.
		View v = inflater.inflate(R.layout.before_list, null);
		mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
		mLoadingFooter.setVisibility(View.GONE);
		
		// mChats outlives the view while this fragment instance lives, so a populated list is
		// reused without a request; only a null or empty list triggers a load. Calling
		// loadChatList before mListView is assigned works because it only uses mLoadingFooter,
		// which is inflated just above.
		if (mChats == null || (mChats != null && mChats.size() == 0)) {
			mChats = new ArrayList<Chat>();
			loadChatList();
		}
		
		mListView = (PullToRefreshListView) v.findViewById(R.id.listView);
		// The footer is added to the inner ListView before setAdapter, since older Android
		// releases require footers to be added before the adapter is set.
		mListView.getRefreshableView().addFooterView(mLoadingFooter);
		mListViewAdapter = new MyAdapter(getActivity(), mChats);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnRefreshListener(mRefreshListener);
		inst = this;
		return v;
	}
	
	private void loadChatList() {
		mLoadingFooter.setVisibility(View.VISIBLE);
		new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.CHATS,
				CodeRequestManager.codeChats(TempData.getInstance().getToken()));
		// onPostExecute runs later on the main thread, so setting the flag after execute still
		// happens before any result is handled.
		isLoadMore = true;
	}
		
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			  // Clearing before the reload means updateChats' append produces a fresh list rather
			  // than duplicates.
			  if(mChats != null && !isLoadMore){
				     mChats.clear();
				     mListViewAdapter.notifyDataSetChanged();
				     loadChatList();
				}
         }
	};
	
	
	/**
	 * Has no effect before onCreateView has run, since mListView is still null; otherwise it
	 * behaves exactly like a pull gesture.
	 */
	public void refreshPage() {
		if (mListView != null) {
			if (mRefreshListener!= null && !isLoadMore) {
				mRefreshListener.onRefresh(mListView);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every Chat in the list must be serializable for the bundle to be written.
		outState.putSerializable(KEY_CONTENT, mChats);
	}
	
	private class AsynckRequestGet extends AbstractAsyncRequestGet {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only CHATS results are parsed; DELETE_CHAT results from removeChat fall into default
			// and are ignored.
			switch (typeOperation) {
			case CHATS:
				updateChats(result);
				break;
			default:
				break;
			}
		}
		
		private void updateChats(String result) {
			// The flag is cleared before anything else, even for a null result, so a failed
			// request does not block later refreshes.
			isLoadMore = false;
			if(!isDetached()){
				mLoadingFooter.setVisibility(View.GONE);
				mListView.onRefreshComplete();
			}
			if(result != null) {
				ArrayList<Chat> temp = JsonParser.parseChatsList(result);
		
				if(temp != null && !isDetached()){
					Log.v("DEBUG", temp+"");
					// Appends to the shared list, which the adapter reads directly; if the
					// fragment is detached, the parsed chats are dropped.
					mChats.addAll(temp);
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		} 
	}
	
	private class MyAdapter extends ArrayAdapter<Chat> {
		private LayoutInflater inflate;

		public MyAdapter(Context context, ArrayList<Chat> items) {
			super(context, R.layout.chat_item, items);
			inflate = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currView = convertView;
			// Recycled rows are reused as they are; every text, image, background and listener is
			// set again below, so nothing from the previous chat remains.
			if (currView == null) {
				currView = inflate.inflate(R.layout.chat_item, null);
			}

			final Chat chat = getItem(position);
			ImageView iAvatar = (ImageView) currView.findViewById(R.id.chatAvatar);
			ImageView iOnline = (ImageView) currView.findViewById(R.id.chatOnline);
			TextView tName = (TextView) currView.findViewById(R.id.chatName);
			TextView tText = (TextView) currView.findViewById(R.id.chatText);
			TextView tDate = (TextView) currView.findViewById(R.id.chatDate);
			
			
			TrainingApplication.loadImage(iAvatar, chat.getPhoto(), null);

			if (chat.isOnline()) {
				iOnline.setImageResource(R.drawable.online);
			} else {
				iOnline.setImageResource(R.drawable.offline);
			}
			
			// Chats with unread messages get a light blue background; resource 0 removes any
			// background left from a recycled unread row.
			if (chat.getCountNew() == 0) {
				currView.setBackgroundResource(0);
			} else {
				currView.setBackgroundColor(Color.rgb(232, 242, 254));
			}
			// An empty name falls back to the login.
			tName.setText(chat.getName().equals("") ? chat.getLogin() : chat.getName());
			tText.setText(chat.getText());
			
			// If the date cannot be parsed, the date text is left as it was.
			try {
				tDate.setText(Utility.generateTime(
						JsonParser.sdf.parse(chat.getDate()).getTime(), getActivity()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			View.OnClickListener showChat = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println(getParentFragment() + " " + getParentFragment().getParentFragment());
					((TrainingFragment) getParentFragment().getParentFragment()).showMessageHistory(chat);
					chat.setCountNew(0);
				}
			};
			currView.setOnClickListener(showChat);
			
			iAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TrainingFragment) getParentFragment().getParentFragment()).showUserProfile(
							chat.getUserId());
				}
			});
			currView.setLongClickable(true);
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			currView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {			
					removeChat(chat);
					return true;
				}
			});
			return currView;
		}
	}
	
	private void removeChat(final Chat chat) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_comment);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(chat.getUserId());	
				new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_CHAT, 
					CodeRequestManager.codeDeleteChat(TempData.getInstance().getToken(), chat.getUserId()));
				// The chat is removed from the list at once, without waiting for the delete
				// response.
				mChats.remove(chat);
				mListViewAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.no, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
