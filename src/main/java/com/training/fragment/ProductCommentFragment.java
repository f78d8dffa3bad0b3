/*
 * Shows a product's comments as a paged list. Users can add comments, delete their own with a long
 * press and open an author's profile from an avatar. GetProductCommentsTask fetches one page at a
 * time: once when the view is created, then again whenever scrolling nears the end. Each page is
 * appended to mComments, which CommentAdapter displays. A new comment is put into mComments after
 * AddProductCommentTask returns its id, while a deleted one is taken out at once as
 * RemoveProductCommentTask runs.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.training.adapter.CommentAdapter;
import com.training.custom.view.Avatar;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.task.AddProductCommentTask;
import com.training.task.GetProductCommentsTask;
import com.training.task.RemoveProductCommentTask;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentFragment extends ProductTabFragment {
    private ListView mListView;
    private List<Comment> mComments;
    private CommentAdapter mAdapter;
    private View mLoadingFooter;
    private GetProductCommentsTask getCommentsTask;
    private EditText mCommentEditText;

    /**
     * currentPage is the next page to request and advances after every successful load.
     * availableMore turns false after the first empty page, and from then on no more pages are
     * loaded.
     */
    private int currentPage = 1;
    private boolean availableMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observable.requestUpdate();

        mListView = (ListView) view.findViewById(R.id.listView);
        mLoadingFooter = View.inflate(getActivity(), R.layout.loading_footer, null);
        mLoadingFooter.setVisibility(View.GONE);
        // Added before the adapter is set and marked not selectable, so the footer is not a
        // clickable row.
        mListView.addFooterView(mLoadingFooter, null, false);

        mCommentEditText = (EditText) view.findViewById(R.id.add_text);

        view.findViewById(R.id.add_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = mCommentEditText.getEditableText().toString().trim();
                // Blank or whitespace-only input is ignored. The box is cleared right away,
                // without waiting for the server.
                if (!comment.isEmpty()) {
                    addComment(comment);
                    mCommentEditText.setText("");
                    hideKeyboard();
                }
            }
        });


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index straight into mComments, and only the user's own comments offer
                // deletion. Returning false leaves the long press unconsumed.
                Comment comment = mComments.get(position);
                if (comment.isMy()) {
                    createRemoveCommentDialog(comment);
                }
                return false;
            }
        });

        mComments = new ArrayList<>();
        mAdapter = new CommentAdapter(getActivity(), mComments, new Avatar.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(int userId) {
                moveToProfile(userId);
            }
        });
        mListView.setDividerHeight(0);

        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page when the end of the list comes close
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Example: with 24 comments plus the footer, the first visible row at 15 and 5
                // rows visible, lastInScreen is 20, which reaches 25 - 5 = 20, so loadPage is
                // called. It ignores the call while a page is still loading.
                if (lastInScreen >= totalItemCount - 5 && availableMore) {
                    loadPage();
                }
            }
        });
        // Loads the first page. The scroll listener may also fire on the empty list; the
        // running-task check in loadPage keeps these calls from each starting a request.
        loadPage();
    }

    @Override
    protected void onUpdate() {

    }

    private void loadPage() {
        if (availableMore && (getCommentsTask == null || getCommentsTask.getStatus() != AsyncTask.Status.RUNNING)) {
            mLoadingFooter.setVisibility(View.VISIBLE);
            getCommentsTask = new GetProductCommentsTask(getActivity(), new GetProductCommentsTask.OnFinishListener() {
                @Override
                public void onFinish(List<Comment> result) {
                    // An empty page ends paging but still advances currentPage. onError leaves
                    // currentPage unchanged, so the next scroll asks for the same page again.
                    if (result.isEmpty()) {
                        availableMore = false;
                    }
                    currentPage++;
                    mComments.addAll(result);
                    mAdapter.notifyDataSetChanged();
                    mLoadingFooter.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    mLoadingFooter.setVisibility(View.GONE);
                }
            });
            getCommentsTask.executeAsyncTask(mProduct.getId(), (long) currentPage);
        }
    }

    private void createRemoveCommentDialog(final Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_comment);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(comment.getId());
                // The comment is removed from the list at once. No listener is passed, so the
                // result of the server call is not observed here.
                new RemoveProductCommentTask(getActivity(), null).executeAsyncTask(new Long(comment.getId()));
                mComments.remove(comment);
                mAdapter.notifyDataSetChanged();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void addComment(final String commentStr) {
        AddProductCommentTask addCommentTask = new AddProductCommentTask(getActivity(), new AddProductCommentTask.OnFinishListener() {
            @Override
            public void onFinish(Long result) {
                // Only a successful call shows the comment, using the id returned by the server.
                addNewCommentToList(commentStr, result);
            }

            @Override
            public void onError(Exception e) {

            }
        });
        addCommentTask.executeAsyncTask(mProduct.getId(), commentStr);

    }

    private void addNewCommentToList(String commentStr, long commentId) {
        Comment comment = new Comment();
        // Comment stores the id as an int, so the returned long is narrowed. Author fields come
        // from the cached profile in TempData; the date is left null while llc holds the current
        // time in milliseconds.
        comment.setId((int) commentId);
        comment.setAid(TempData.getInstance().getMyProfile().getId());
        comment.setContent(commentStr);
        comment.setPhotoThumb(TempData.getInstance().getMyProfile().getPhoto());
        comment.setAuthor(TempData.getInstance().getMyProfile().getName());
        comment.setDate(null);
        comment.setIsVip(TempData.getInstance().getMyProfile().isVip());
        comment.setMy(true);
        comment.setLlc(System.currentTimeMillis());
        // New comments go to the top of the list.
        mComments.add(0, comment);
        mAdapter.notifyDataSetChanged();
    }

    private void moveToProfile(long userId) {
        hideKeyboard();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces the whole activity content with the profile and adds the step to the back
        // stack, so Back returns to this screen.
        ft.replace(android.R.id.content, UserProfile.newInstance((int) userId), "peopledetail");
        ft.addToBackStack("peopledetail");
        ft.commit();
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
    }
}
