/*
 * Shows one post: the article, its like count, a paged list of comments, and a menu of installed
 * apps to share the post's link. The post comes in through newInstance, which stores it in the
 * arguments that onCreate reads back. onCreateView builds the views, asks for the first page of
 * comments and sends the detail request. The detail reply replaces mPost and calls showContent,
 * which fills the header and builds the share menu and the scroll listener. AsyncRequestGet
 * handles replies for comment pages and new comments. Request handlers and click handlers share
 * state on the fragment: mPost, mComments, the paging fields and the tag on the add button.
 */
package com.training.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.plus.PlusOneButton;
import com.ogaclejapan.arclayout.ArcLayout;
import com.training.RootActivity;
import com.training.custom.view.Avatar;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.tracker.data.Post;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDetail extends Fragment {
	private static final String FB_APP_PACKAGE = "com.facebook.katana";
	private static final String VK_APP_PACKAGE = "com.vkontakte.android";
	private static final String OK_APP_PACKAGE = "ru.ok.android";
	private static final String G_PLUS_APP_PACKAGE = "com.google.android.apps.plus";
	private static final String TW_APP_PACKAGE = "com.twitter.android";
	TextView mLikeCount;
	TextView mTitle;
	WebView mWebView;
	private final static int PLUS_ONE_REQUEST_CODE = 0;
	/**
	 * A LinkedHashMap keeps insertion order, so the order of the puts in the static block is the
	 * order in which matching apps are placed along the arc.
	 */
	private static final Map<String, Integer> SOCIAL_NETWORKS = new LinkedHashMap<String, Integer>();
	View mRootView;
	Post mPost;
	ListView mListView;
	DetailListener mListener;
	ArrayList<Comment> mComments;
	MyListAdapter mListAdapter;
	PlusOneButton mPlusOneButton;
	/**
	 * Paging guard: true while a comments page is being fetched, so onScroll starts at most one
	 * load at a time.
	 */
	boolean isLoadMore = false;
	/**
	 * Total page count reported by the server; it stays 0 until the first page arrives.
	 */
	int mPageCount = 0;
	/**
	 * Next page to request. It starts at 1 and becomes the server's current page plus one after
	 * each reply.
	 */
	int mCurrectPage = 1;
	View mHeader;
	View mLoadingFooter;

	/**
	 * Its tag holds the local Comment built on send, which the NEW_COMMENT reply reads back.
	 */
	ImageView mAddCommentBtnView;
	EditText mCommentTextAddView;
	private Tracker tracker;

	static {
		SOCIAL_NETWORKS.put(FB_APP_PACKAGE, R.drawable.ic_share_fb);
		SOCIAL_NETWORKS.put(VK_APP_PACKAGE, R.drawable.ic_share_vk);
		SOCIAL_NETWORKS.put(OK_APP_PACKAGE, R.drawable.ic_share_ok);
		SOCIAL_NETWORKS.put(G_PLUS_APP_PACKAGE, R.drawable.ic_share_gp);
		SOCIAL_NETWORKS.put(TW_APP_PACKAGE, R.drawable.ic_share_tw);
	}

	protected View mForeground;
	protected ArcLayout mNetworksLayout;
	protected ImageButton mShareButton;

	protected Animation fadeOutAnimation;
	/**
	 * Each run flag is true while its fade animation is running, and is cleared in that
	 * animation's end callback.
	 */
	protected boolean runFadeOutAnimation;
	protected Animation fadeInAnimation;
	protected boolean runFadeInAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
		// Requires arguments that carry "post"; in this code only setPost, called from
		// newInstance, puts them there.
		mPost = (Post) getArguments().getSerializable("post");
	}

        @Override
        public void onResume() {
    		super.onResume();
    		// Each time the fragment resumes, the tracker's &cd field is set to Article and an
    		// app-view hit is sent.
    		tracker.set("&cd", "Article");
    		tracker.send(MapBuilder.createAppView().build());
        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
                // Only newInstance sets the listener, so a fragment the system recreates has none
                // and skips this call.
                if (mListener != null) mListener.onRefresh();
        }


	public static PostDetail newInstance(Post post, DetailListener listener) {
		PostDetail pd = new PostDetail();
		pd.setPost(post);
		pd.setListener(listener);
		return pd;
	}

	private void setListener(DetailListener l) {
		this.mListener = l;
	}

	private void setPost(Post post) {
		this.mPost = post;
		// Kept in the arguments too, for the fragment the system recreates after a rotation.
		Bundle arguments = new Bundle();
		arguments.putSerializable("post", post);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header holds the title, the WebView and the like count. It goes into the list as a
		// non-selectable header, so the article scrolls together with the comments. The loading
		// footer starts hidden.
		mHeader = inflater.inflate(R.layout.post_detail, null);
		mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
		mLoadingFooter.setVisibility(View.GONE);

		mTitle = (TextView) mHeader.findViewById(R.id.post_detail_title);
		mWebView = (WebView) mHeader.findViewById(R.id.post_detail_content);
		mLikeCount = (TextView) mHeader.findViewById(R.id.post_detail_like_count);

		View rootView = inflater.inflate(R.layout.fragment_post_detail, null);
		mNetworksLayout = (ArcLayout) rootView.findViewById(R.id.networksLayout);
		mShareButton = (ImageButton) rootView.findViewById(R.id.shareButton);
		mForeground = rootView.findViewById(R.id.foreground);

		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// INVISIBLE means the menu is closed, because both hide paths end in INVISIBLE;
				// any other visibility closes it.
				if ( mNetworksLayout.getVisibility() == View.INVISIBLE )
				{
					showMenu();
				}
				else
				{
					hideMenu();
				}
			}
		});
		mLikeCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RootActivity.checkAndShowLoadPhotoDialog(getActivity());
				// The like is toggled before the reply comes back. The request and the count both
				// read isMyLike before setMyLike flips it. For example, with a count of 5 and no
				// like, it sends 1, the count becomes 6 and the icon becomes like_my_icon.
				new AbstractAsyncRequestGet().execute(
						getActivity(),
						AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE,
						CodeRequestManager.codeLike(TempData.getInstance()
								.getToken(), mPost.getId(),
								mPost.isMyLike() ? 0 : 1));
				mPost.setCountLike(mPost.getCountLike()
						+ (mPost.isMyLike() ? -1 : +1));
				mPost.setMyLike(mPost.isMyLike() ? 0 : 1);
				mLikeCount.setText(""+ mPost.getCountLike());
				if (mPost.isMyLike()) {
					mLikeCount.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.like_my_icon, 0, 0, 0);
				} else {
					mLikeCount.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.like_icon, 0, 0, 0);
				}
			}
		});

		mCommentTextAddView = (EditText) rootView.findViewById(R.id.add_text);
		mAddCommentBtnView = (ImageView) rootView
				.findViewById(R.id.add_btn);
		mAddCommentBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RootActivity.checkAndShowLoadPhotoDialog(getActivity());
				// Text made only of whitespace trims to empty, so nothing is sent.
				String text = mCommentTextAddView.getEditableText().toString().trim();
				if (text != null && text.length() > 0) {
					new AsyncRequestGet().execute(
							getActivity(),
							AbstractAsyncRequestGet.TYPE_GET_OPERATION.NEW_COMMENT,
							CodeRequestManager.codeAddNewComment(TempData
									.getInstance().getToken(),
									mPost.getId(), text));
					// The text was already captured for the request, so clearing the field here is
					// safe.
					mCommentTextAddView.setText("");	
					// local copy of the new comment, shown once the server confirms it
					Comment comment = new Comment();
					comment.setAid(TempData.getInstance().getMyProfile().getId());
					comment.setContent(text);
					comment.setPhotoThumb(TempData.getInstance().getMyProfile().getPhoto());
					comment.setAuthor(TempData.getInstance().getMyProfile().getName());
					// With no date, the adapter falls back to llc, the local creation time set
					// just below.
					comment.setDate(null);
					comment.setIsVip(TempData.getInstance().getMyProfile().isVip());
					comment.setMy(true);
					comment.setLlc(System.currentTimeMillis());
					// The comment count rises at once; the comment itself is added to the list
					// only when the reply says ok.
					mPost.setCountComment(mPost.getCountComment() + 1);
					mAddCommentBtnView.setTag(comment);
					// Hides the soft keyboard after sending.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mCommentTextAddView.getWindowToken(), 0);
				}
			}
		});
		mListView = (ListView) rootView.findViewById(R.id.listView);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// consumes clicks so they do not reach the views below
			}
		});
		// The list is kept across view recreation, so only the first onCreateView starts a comment
		// load.
		if (mComments == null) {
			mComments = new ArrayList<Comment>();
			loadCommentsList();
		}
		mListAdapter = new MyListAdapter(getActivity(), mComments);

		// Header and footer are added before setAdapter, which older ListView versions require.
		// Their null data makes getItemAtPosition return null for them.
		mListView.addHeaderView(mHeader, null, false /*disables onclick*/);
		mListView.addFooterView(mLoadingFooter, null, false);
		
		mListView.setDividerHeight(0);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Comment com = (Comment) parent.getItemAtPosition(position);
				// A null row (header or footer), a missing profile or someone else's comment opens
				// nothing. Returning false leaves the event unconsumed.
				if (com != null && TempData.getInstance().getMyProfile() != null && com.isMy()) {
					createContext(com);
				}
				return false;
			}
		});
		mListView.setAdapter(mListAdapter);
		
		mRootView = rootView;
		
		// The list stays hidden under the progress bar until the detail reply calls showContent.
		mListView.setVisibility(View.GONE);
		rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		
		ContentAsychRequestGet request = new ContentAsychRequestGet();
		request.execute(
				getActivity(),
				AbstractAsyncRequestGet.TYPE_GET_OPERATION.POST_DETAIL,
				CodeRequestManager.codePostDetail(TempData.getInstance().getToken(), mPost.getId()));
		return rootView;
	}

	protected void showContent() {
		// Replies can arrive after the fragment is detached, and getActivity is then null, so
		// nothing is touched.
		if (getActivity() != null) {
			mRootView.findViewById(R.id.add_layout).setVisibility(View.VISIBLE);
			
			mListView.setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

			mTitle.setText(mPost.getTitle());
			mLikeCount.setText("" + mPost.getCountLike());
			if (mPost.isMyLike()) {
				mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
			} else {
				mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
			}
			mShareButton.setVisibility(View.VISIBLE);
			initNetworkLayout();
			initShareButton();
		}
	}
	
	protected void initNetworkLayout() {
		// Collects the installed apps that accept text/plain ACTION_SEND and match a known prefix.
		// The keys are the real package names, so sharePost targets exactly that app.
		Map<String, Integer> availableNetworks = new LinkedHashMap<String, Integer>(5);
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		final List<ResolveInfo> list = getActivity().getPackageManager()
				.queryIntentActivities(intent, 0);
		for (final ResolveInfo info : list) {
			final String packageName = info.activityInfo.packageName.toLowerCase();
			Log.i("TAG", packageName);
			for (final String availableNetworkPackage : SOCIAL_NETWORKS.keySet()) {
				// A package counts when its lowercased name starts with a key of SOCIAL_NETWORKS,
				// and takes that key's icon. Each package is added only once even if several apps
				// resolve from it.
				if (packageName.startsWith(availableNetworkPackage)
						&& !availableNetworks.containsKey(packageName)) {
					availableNetworks.put(packageName, SOCIAL_NETWORKS.get(availableNetworkPackage));
				}
			}
		}
		// Integer division spreads the buttons evenly inside 90 degrees. With 3 apps the step is
		// 22 and the angles are 22, 44 and 66. With none, the step is 90 and no button is added.
		final int angleStep = 90 / (availableNetworks.size() + 1);
		int angle = angleStep;
		for (final String networkPackage : availableNetworks.keySet()) {
			addShareButton(availableNetworks.get(networkPackage), angle,
					networkPackage);
			angle += angleStep;
		}
		// With no matching app the share button is removed entirely.
		if (availableNetworks.isEmpty()) {
			mShareButton.setVisibility(View.GONE);
		}
	}

	protected void addShareButton( final int icId, final int angle, final String appPackage) {
		final ImageView iv = new ImageView(getActivity());
		iv.setImageResource(icId);
		ArcLayout.LayoutParams lp = new ArcLayout.LayoutParams(
				ArcLayout.LayoutParams.WRAP_CONTENT,
				ArcLayout.LayoutParams.WRAP_CONTENT);
		// The angle goes into ArcLayout's own LayoutParams, which set where the item sits on the
		// arc.
		lp.angle = angle;
		iv.setLayoutParams(lp);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePost(appPackage);
			}
		});
		mNetworksLayout.addView(iv);
	}

	protected void sharePost(String appPackage) {
		// Sends the post URL as plain text, limited by setPackage to the chosen app.
		final String postUrl = mPost.getPostUrl();
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, postUrl);
		intent.setPackage(appPackage);
		startActivity(intent);
	}

	// Animation
	
	private void initShareButton() {
		// The listener does two jobs: it loads the next comment page near the end of the list, and
		// it hides or shows the share button depending on scroll direction.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mPosition;
			private int mOffset;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				final int lastInScreen = firstVisibleItem + visibleItemCount;
				    // Counts include the header and the footer. For example, with 25 rows, first
				    // visible 15 and 6 visible, the last row is 21, which is at least 20, so a
				    // load starts if mCurrectPage is not past mPageCount.
				    if(totalItemCount > 10 && (lastInScreen >= totalItemCount - 5) && !isLoadMore) {
				    	if (mCurrectPage <= mPageCount) {
				      	isLoadMore = true;
			              loadCommentsList(); // загружаем следующую страницу комментариев
				    	}
			        }
				if (mListView.getChildAt(0) == null) {
					// initial position...do nothing..
					return;
				}
				final View v = mListView.getChildAt(0);
				final boolean directionDown;
				// The view scrolls down when the first visible index grows, or when the index is
				// the same and its top moved up. For example, a top going from -10 to -40 on the
				// same row hides the button.
				directionDown = (mPosition < firstVisibleItem || (mPosition == firstVisibleItem && mOffset > v.getTop()));
				final boolean stay;
				// A call with no change in index or offset, such as a layout pass, leaves the
				// button alone.
				stay = ((mPosition == firstVisibleItem && mOffset == v.getTop()));

				mPosition = firstVisibleItem;
				mOffset = v.getTop();

				if (!stay) {
					if (directionDown) {
						// Nothing is done if the button is already hidden or a fade-out is
						// running; the show branch mirrors this.
						if (mShareButton.getVisibility() == View.INVISIBLE || runFadeOutAnimation)
							return;
						hideShareButton();
					} else {
						if (mShareButton.getVisibility() == View.VISIBLE	|| runFadeInAnimation)
							return;
						showShareButton();
					}
				}
			}
		});
	}

	private void hideShareButton() {
		this.fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.button_fade_out);
		this.fadeOutAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Log.e("REAL START", "HIDE");
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mShareButton.setVisibility(View.INVISIBLE);
						runFadeOutAnimation = false;
						Log.e("END", "HIDE");

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
		// The flags are set before the opposite animation is cancelled, so onScroll sees the new
		// direction at once.
		runFadeOutAnimation = true;
		runFadeInAnimation = false;
		if (this.fadeInAnimation != null)
			fadeInAnimation.cancel();

		mShareButton.clearAnimation();
		mShareButton.setAnimation(this.fadeOutAnimation);
		// From API level 12 the attached animation is started through animate(); older versions
		// use startAnimation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mShareButton.animate().start();
		} else {
			mShareButton.startAnimation(this.fadeOutAnimation);
		}
		// Redraws the button so the newly attached animation starts drawing.
		mShareButton.invalidate();
		Log.e("START", "HIDE");
	}

	private void showShareButton() {
		this.fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.button_fade_in);
		this.fadeInAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Log.e("REAL START", "SHOW");
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mShareButton.setVisibility(View.VISIBLE);
						runFadeInAnimation = false;
						Log.e("END", "SHOW");
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
		runFadeInAnimation = true;
		runFadeOutAnimation = false;
		if (this.fadeInAnimation != null && this.fadeOutAnimation != null)
			this.fadeOutAnimation.cancel();

		mShareButton.clearAnimation();
		mShareButton.setAnimation(this.fadeInAnimation);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mShareButton.animate().start();
		} else {
			mShareButton.startAnimation(this.fadeInAnimation);
		}
		Log.e("START", "SHOW");
	}

	private void showMenu() {
		// The foreground view is shown behind the arc while the menu is open, and hideMenu removes
		// it.
		mForeground.setVisibility(View.VISIBLE);
		// Property animators exist only from Honeycomb, so older versions just toggle visibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.animShowMenu();
		} else {
			mNetworksLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void animShowMenu() {
		// The arc must be visible before its children animate, or the items would not be drawn.
		mNetworksLayout.setVisibility(View.VISIBLE);

		final List<Animator> animList = new ArrayList<Animator>();
		final int len = mNetworksLayout.getChildCount();
		for (int i = 0; i < len; i++) {
			animList.add(createShowItemAnimator(mNetworksLayout.getChildAt(i)));
		}

		final AnimatorSet animSet = new AnimatorSet();
		// All items spin and fly out together over 200 ms, and the overshoot lets them pass their
		// spot and settle back.
		animSet.setDuration(200); // ms
		animSet.setInterpolator(new OvershootInterpolator());
		animSet.playTogether(animList);
		animSet.start();
	}
	
	private void hideMenu() {
		mForeground.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.animHideMenu();
		} else {
			mNetworksLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void animHideMenu() {
		final List<Animator> animList = new ArrayList<Animator>();

		// Children are added from last to first, but playTogether still starts them all at once.
		for (int i = mNetworksLayout.getChildCount() - 1; i >= 0; i--) {
			animList.add(createHideItemAnimator(mNetworksLayout.getChildAt(i)));
		}

		final AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(200); // ms
		animSet.setInterpolator(new AnticipateInterpolator());
		animSet.playTogether(animList);
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				super.onAnimationEnd(animation);
				// The arc becomes INVISIBLE only after the set ends, which is the state the share
				// button's click handler reads as closed.
				mNetworksLayout.setVisibility(View.INVISIBLE);
			}
		});
		animSet.start();
	}
	
	private Animator createShowItemAnimator(View item) {

		// The offset runs from the item's position to the share button's. For example, with the
		// button at x 500 and the item at x 380, dx is 120, so the item starts 120 px right, on
		// the button.
		final float dx = mShareButton.getX() - item.getX();
		final float dy = mShareButton.getY() - item.getY();

		// These values are set before the animator starts, so items first appear stacked on the
		// button and not at their arc spots.
		item.setRotation(0f);
		item.setTranslationX(dx);
		item.setTranslationY(dy);

		Animator anim = ObjectAnimator.ofPropertyValuesHolder(
				item,
				PropertyValuesHolder.ofFloat("rotation", 0f, 720f),
				PropertyValuesHolder.ofFloat("translationX", dx, 0f),
				PropertyValuesHolder.ofFloat("translationY", dy, 0f));

		return anim;
	}

	private Animator createHideItemAnimator(final View item) {
		final float dx = mShareButton.getX() - item.getX();
		final float dy = mShareButton.getY() - item.getY();

		Animator anim = ObjectAnimator.ofPropertyValuesHolder(
				item,
				PropertyValuesHolder.ofFloat("rotation", 720f, 0f),
				PropertyValuesHolder.ofFloat("translationX", 0f, dx),
				PropertyValuesHolder.ofFloat("translationY", 0f, dy));

		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				super.onAnimationEnd(animation);

				// Translation is reset after hiding, because getX includes translation and the
				// next show must measure from the laid-out spot.
				item.setTranslationX(0f);
				item.setTranslationY(0f);
			}
		});

		return anim;
	}
	
	// =================================================================//
	private class MyListAdapter extends ArrayAdapter<Comment> {
		private LayoutInflater inflater;

		public MyListAdapter(Context context, ArrayList<Comment> obj) {
			super(context, R.layout.fragment_item_comment, obj);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and binds every field from the comment at that
			// position.
			View result = inflater.inflate(R.layout.fragment_item_comment, null);

			ImageView vipImageView = (ImageView) result.findViewById(R.id.vipImageView);
			Avatar avatar = (Avatar) result.findViewById(R.id.comment_avatar);
			TextView name = (TextView) result.findViewById(R.id.comment_name);
			TextView date = (TextView) result.findViewById(R.id.comment_date);
			TextView content = (TextView) result.findViewById(R.id.comment_content);

			final Comment com = getItem(position);
			
			// INVISIBLE keeps the badge's space, so names line up whether or not it is shown.
			vipImageView.setVisibility(com.isVip() ? View.VISIBLE : View.INVISIBLE);
			avatar.setModel(com.getAid(), com.getPhotoThumb());
			avatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {
				@Override
				public void onAvatarClick(int userId) {
					PostDetail.this.moveToProfile(userId);
				}
			});
			
			name.setText(com.getAuthor());
			// The server date is used when present. A local comment has no date, so its llc serves
			// as both times.
			date.setText(", " + Utility.generateTimes(com.getDate() == null ? com.getLlc() : com.getDate().getTime(), com.getLlc(),
							getActivity()));
			content.setText(com.getContent());
			return result;
		}
	}

	/**
	 * Asks before deleting one of the user's own comments. On yes, the request is sent and the
	 * comment is removed and counted down at once, without waiting for the reply.
	 */
	private void createContext(final Comment com) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_comment);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(com.getId());
				new AsyncRequestGet().execute(
						getActivity(),
						AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_COMMENT,
						CodeRequestManager.codeDeleteComment(
								TempData.getInstance().getToken(),
								com.getId()));
				mComments.remove(com);
				mPost.setCountComment(mPost.getCountComment() - 1);
				mListAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
        final AlertDialog alert = builder.create();
        alert.show();
	}

	/**
	 * Requests page mCurrectPage and shows the footer until the reply arrives.
	 */
	private void loadCommentsList() {
		// This is set before the request so onScroll cannot start a duplicate load. It is cleared
		// when the LOAD_COMMENTS reply arrives.
		isLoadMore = true;
		mLoadingFooter.setVisibility(View.VISIBLE);
		
		AsyncRequestGet asyncRequestLoadCommentList = new AsyncRequestGet();
		asyncRequestLoadCommentList.execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.LOAD_COMMENTS,
			CodeRequestManager.codeLoadCommentsList(TempData.getInstance().getToken(), mPost.getId(), mCurrectPage));
	}
	
	// ====================================================================//
	private class AsyncRequestGet extends AbstractAsyncRequestGet {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null && typeOperation == TYPE_GET_OPERATION.LOAD_COMMENTS) {
				// A failed page hides the footer and lets the next scroll ask for it again.
				isLoadMore = false;
				mLoadingFooter.setVisibility(View.GONE);
			}
			if (result != null)
			switch (typeOperation) {
			case LOAD_COMMENTS:
				isLoadMore = false;
				// The reply carries the page count and the current page. For example, page 2 of 4
				// sets mCurrectPage to 3, and loading stops once it reaches 5.
				int[] pageInfo = JsonParser.parsePageCountResponse(result);
				mPageCount = pageInfo[0];
				mCurrectPage = pageInfo[1] + 1;
				ArrayList<Comment> temp = JsonParser.parseCommentsResponse(result);
				// A page that arrives after the fragment is detached is parsed but not shown.
				if (temp != null && !PostDetail.this.isDetached()) {
					mLoadingFooter.setVisibility(View.GONE);
					mComments.addAll(temp);
					mListAdapter.notifyDataSetChanged();
				}
				break;

			case NEW_COMMENT:
				try {
					JSONObject obj = new JSONObject(result);
					// Only an ok result puts the comment into the list, using the tagged local
					// copy and the server's id, at the top. Bad JSON is logged and nothing is
					// added.
					if (obj.getString("result").equals("ok")) {
						Comment com = (Comment) mAddCommentBtnView.getTag();
						com.setId(obj.getInt("id"));
						mComments.add(0, com);
						mListAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Handles the post detail reply: the parsed post replaces mPost, so the title, likes and share
	 * URL come from the server. The article HTML then goes into the WebView.
	 */
	private class ContentAsychRequestGet extends AbstractAsyncRequestGet {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The post content is a body fragment. The wrapper adds a document head whose meta
				// tag declares UTF-8, matching the encoding passed to loadDataWithBaseURL.
				String htmlHead = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"ru-RU\">"
						+ "<head profile=\"http://gmpg.org/xfn/11\">"
						+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
						+ "</head><body>";
				String htmlFoot = "</body></html>";
				Post post = JsonParser.parsePostDetail(result);
				if (post != null) {
					mPost = post;
					// showContent runs first, so the header is visible when the WebView fills; it
					// returns early if the fragment is detached.
					showContent();
					mWebView.loadDataWithBaseURL(null,
						htmlHead + post.getContent() + htmlFoot, "text/html",
						"UTF-8", null);
				}
			} else if (getActivity() != null) {
				// The request failed: the progress bar stops and the failure is shown.
				mRootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.error_1, Toast.LENGTH_SHORT).show();
			}
		}
	}

    private void moveToProfile(int userId) {
        // Inside RootActivity the profile opens in its training fragment. Otherwise RootActivity
        // is started with the user id in the "showUser" extra.
        if (getActivity() instanceof RootActivity) {
            ((RootActivity)getActivity()).getTrainingFragment().showUserProfile(userId);
        } else {
            Intent i = new Intent(getActivity() , RootActivity.class);
            Bundle b = new Bundle();
            b.putInt("showUser", userId);
            i.putExtras(b);
            getActivity().startActivity(i);
        }
    }
}
