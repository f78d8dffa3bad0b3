/*
 * Shows one training result passed in the launching intent under "result": author, avatar, date,
 * exercise, workout, comment and location, plus like and confirm buttons and a paged list of
 * comments. loadCommentsList flags a load in progress, shows a footer, and requests mCurrectPage.
 * Its reply sets the page count and the next page and appends the entries, and the scroll listener
 * calls it again near the end of the list. addComment posts a new comment and puts it at the top
 * once the server answers "ok" with an id. A long press on one's own comment deletes it, and
 * tapping an avatar opens a profile fragment over the content.
 */
package com.training;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.training.custom.ResultConfirmListener;
import com.training.custom.ResultLikeListener;
import com.training.fragment.UserProfile;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.tracker.data.DBUtil;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends ActionBarActivity {

    /**
     * The result shown on screen. onCreate finishes the activity before any layout is set if it is
     * missing.
     */
    private com.training.tracker.data.Result res;
    /**
     * Backing list of the adapter; pages are appended, new comments are put at index 0, and
     * deleted ones are removed.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private ArrayAdapter adapter;
    private LayoutInflater inflater;
    /**
     * True while a page request is pending; it keeps the scroll listener from sending a second
     * request.
     */
    boolean isLoadMore = false;
    /**
     * Total page count from the last reply. It stays 0 until the first reply, so the scroll
     * trigger cannot fire before then (1 <= 0 is false).
     */
    int mPageCount = 0;
    /**
     * Next page to request. It starts at 1 and is then set to the replied page index plus one.
     */
    int mCurrectPage = 1;
    private View mLoadingFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extras bundle, a missing entry or a wrong type all land in the catch below,
        // which logs the error, finishes and returns before setContentView.
        Bundle extras = getIntent().getExtras();
        try {
            res = (com.training.tracker.data.Result) extras.getSerializable("result");
            // Sends a null entry into the same catch path as the other failures.
            if (res == null) throw new NullPointerException();
        } catch (Exception e) {
            Log.w("Internal", "Invalid activity call", e);
            finish();
            return;
        }
        setContentView(R.layout.result_detail);

        ((ImageView)findViewById(R.id.vipImageView)).setVisibility(res.isVip() ? View.VISIBLE : View.INVISIBLE);

        ImageView largeAvatar = (ImageView)findViewById(R.id.avatar);
        TrainingApplication.loadImage(largeAvatar, res.getUserPhoto(), null);
        largeAvatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openProfile(res.getUserId());
            }
        });

        ((TextView)findViewById(R.id.username)).setText(res.getUserName());
        ((TextView)findViewById(R.id.when)).setText(DBUtil.dateToString(res.getDate(), "dd.MM.yyyy, HH:mm"));

        // Only the two strings below select an icon; any other value leaves the image as the
        // layout sets it.
        String sex = res.getUserSex();
        int resId = 0;
        if (sex.equals("males")) {
            resId = R.drawable.gender_male;
        }
        else if (sex.equals("female")) {
            resId = R.drawable.gender_female;
        }
        if (resId != 0) {
            ((ImageView)findViewById(R.id.sex)).setImageResource(resId);
        }

        ((TextView)findViewById(R.id.exercise)).setText(res.getName());
        ((TextView)findViewById(R.id.workout)).setText(res.getResult().createString(this));
        ((TextView)findViewById(R.id.comment)).setText(res.getUserComment());
        // An empty comment or location hides its view with GONE, so it takes no space.
        if (res.getUserComment().isEmpty())
            ((TextView)findViewById(R.id.comment)).setVisibility(View.GONE);
        else ((TextView)findViewById(R.id.comment)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.location)).setText(res.getLocation());
        if (res.getLocation().isEmpty())
            ((TextView)findViewById(R.id.location)).setVisibility(View.GONE);
        else ((TextView)findViewById(R.id.location)).setVisibility(View.VISIBLE);

        // Each listener gets the view it is attached to and the result shown.
        findViewById(R.id.like).setOnClickListener(new ResultLikeListener(this, (TextView)findViewById(R.id.like), res));
        findViewById(R.id.confirm).setOnClickListener(new ResultConfirmListener(this, (TextView)findViewById(R.id.confirm), res));
        inflater = LayoutInflater.from(this);
        // Inflates a fresh row on every call, without reusing convertView. Each row's avatar opens
        // that commenter's profile.
        adapter = new ArrayAdapter<Comment>(this, R.layout.fragment_item_comment, comments){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = inflater.inflate(R.layout.fragment_item_comment, null);

                ImageView vipImageView = (ImageView)result.findViewById(R.id.vipImageView);
                final ImageView avatar = (ImageView)result.findViewById(R.id.comment_avatar);
                TextView name = (TextView)result.findViewById(R.id.comment_name);
                TextView date = (TextView)result.findViewById(R.id.comment_date);
                TextView content = (TextView)result.findViewById(R.id.comment_content);

                final Comment comment = getItem(position);

                TrainingApplication.loadImage(avatar, comment.getPhotoThumb(), null);
                avatar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openProfile(comment.getAid());
                    }
                });

                vipImageView.setVisibility(comment.isVip() ? View.VISIBLE : View.INVISIBLE);

                name.setText(comment.getAuthor());
                // A comment added on this screen has a null date, so its local creation time llc
                // is passed for both times; server comments pass their date in milliseconds and
                // llc.
                date.setText(", " + Utility.generateTimes(comment.getDate() == null ? comment.getLlc() : comment.getDate().getTime(), comment.getLlc(), ResultActivity.this));
                content.setText(comment.getContent());

                return result;
            }
        };

        ListView lv = (ListView)findViewById(android.R.id.list);

        // Added before setAdapter, which older platform versions require. The false argument makes
        // the footer row not selectable.
        mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
        mLoadingFooter.setVisibility(View.GONE);
        lv.addFooterView(mLoadingFooter, null, false);
        lv.setDividerHeight(0);
        // Only comments marked as the user's own offer deletion. Returning false leaves the long
        // click unconsumed.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Comment comment = (Comment) adapterView.getItemAtPosition(position);
                if (comment.isMy()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                    builder.setTitle(R.string.delete_comment);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An anonymous subclass with no overrides, so the delete reply is not
                            // inspected.
                            new AbstractAsyncRequestGet() {
                            }.execute(ResultActivity.this,
                                    AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_COMMENT,
                                    CodeRequestManager.codeDeleteComment(TempData.getInstance().getToken(), comment.getId()));
                            // The row is removed from the list right away, without waiting for the
                            // server reply.
                            comments.remove(comment);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
                return false;
            }
        });
        lv.setAdapter(adapter);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 8, 5 visible, so lastInScreen is 13; with 15 rows, 13 >=
                // 10 and 15 > 10 hold, so the next page loads if none is pending and pages remain.
                // totalItemCount also counts the footer row.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((totalItemCount > 10) && (lastInScreen >= totalItemCount - 5) && !(isLoadMore) && (mCurrectPage <= mPageCount)) {
                    loadCommentsList();
                }
            }
        });

        // Requests the first page as soon as the screen is built.
        loadCommentsList();

    }

    /**
     * Adds the profile over the whole content under the tag "peopledetail" and pushes it on the
     * back stack, so back removes it.
     */
    private void openProfile(int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(android.R.id.content, UserProfile.newInstance(id), "peopledetail");
        fragmentTransaction.addToBackStack("peopledetail");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    /**
     * Public with a single View parameter, the signature a layout onClick handler requires.
     */
    public void startRootActivity(View v) {
        startActivity(new Intent(this, RootActivity.class));
    }

    public void loadCommentsList(){
        // Set before the request is sent; it is cleared only when a non-null reply arrives.
        isLoadMore = true;
        mLoadingFooter.setVisibility(View.VISIBLE);
        new AbstractAsyncRequestGet() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    isLoadMore = false;
                    // pageInfo[0] is the page count and pageInfo[1] the page index from the reply.
                    // Example: [3, 1] gives a count of 3 and next page 2; after page 3 the next
                    // page is 4 > 3, and scrolling stops loading.
                    int[] pageInfo = JsonParser.parsePageCountResponse(result);
                    mPageCount = pageInfo[0];
                    mCurrectPage = pageInfo[1] + 1;

                    ArrayList<Comment> temp = JsonParser.parseCommentsResponse(result);

                    // The footer is hidden only when the reply parses to a comment list.
                    if (temp != null) {
                        mLoadingFooter.setVisibility(View.GONE);
                        comments.addAll(temp);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute(this,
                AbstractAsyncRequestGet.TYPE_GET_OPERATION.LOAD_COMMENTS,
                CodeRequestManager.codeLoadCommentsList(
                        TempData.getInstance().getToken(),
                        res.getId(),
                        mCurrectPage
                        
                ));
    }

    /**
     * Public with a single View parameter, matching a layout onClick handler.
     */
    public void addComment(View v) {
        RootActivity.checkAndShowLoadPhotoDialog(this);

        TextView commentTextAddView = (TextView) findViewById(R.id.add_text);
        String str = commentTextAddView.getEditableText().toString().trim();

        // trim never returns null, so the length test decides; blank input sends nothing.
        if (str != null && str.length() > 0) {

            // Built locally from the user's own profile. A null date and llc set to now make the
            // row show its age from llc, and setMy(true) lets a long press delete it.
            final Comment comment = new Comment();
            comment.setAid(TempData.getInstance().getMyProfile().getId());
            comment.setContent(str);
            comment.setIsVip(TempData.getInstance().getMyProfile().isVip());
            comment.setPhotoThumb(TempData.getInstance().getMyProfile().getPhoto());
            comment.setAuthor(TempData.getInstance().getMyProfile().getName());
            comment.setDate(null);
            comment.setMy(true);
            comment.setLlc(System.currentTimeMillis());

            new AbstractAsyncRequestGet() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        try {
                            JSONObject reply = new JSONObject(result);
                            // Only an "ok" reply inserts the comment, with the server id that a
                            // later delete request needs.
                            if (reply.getString("result").equals("ok")) {

                                comment.setId(reply.getInt("id"));
                                // Put at index 0 so the newest comment shows first.
                                comments.add(0, comment);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(this,
                    AbstractAsyncRequestGet.TYPE_GET_OPERATION.NEW_COMMENT,
                    CodeRequestManager.codeAddNewComment(
                            TempData.getInstance().getToken(),
                            res.getId(),
                            str
                    ));
            // The input is cleared and the keyboard hidden right after sending, before any reply.
            commentTextAddView.setText("");

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentTextAddView.getWindowToken(), 0);
        }

    }

    /**
     * The action-bar home arrow acts like the back key; the item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // activityStart and activityStop are paired with onStart and onStop so analytics sees when
        // the screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
