/*
 * List view that keeps each row's title view pinned to the list's top while the row scrolls partly
 * out above it. It also pushes the title up as the row's bottom edge reaches it. A scroll
 * listener, installed by every constructor, moves each visible row's title by changing its top
 * margin. It runs only while the list is being scrolled. Rows must contain a view with id title
 * whose layout params carry margins.
 */
package com.training.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.training.programs.R;

public class TitledListView extends ListView {

    private void initializeScroll() {
        setOnScrollListener(new OnScrollListener() {
            // Tracks the last scroll state, so onScroll can tell real scrolling from other calls
            // such as layout changes.
            int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView list, int firstItem, int visibleCount, int totalCount) {
                // Margins change only while scrolling, by touch or fling, not when the list is
                // idle.
                if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    for (int i = 0; i < visibleCount; i++) {
                        try {
                            View listItem = list.getChildAt(i);
                            // A missing child ends the pass for the remaining rows.
                            if (listItem == null) {
                                return;
                            }
                            View title = listItem.findViewById(R.id.title);
                            int top = listItem.getTop();

                            // A negative top means the row is partly above the list's top edge.
                            if (top < 0) {
                                int height = listItem.getHeight();
                                if (top + height >= 0) {

                                    int topForView;
                                    // E.g. top -30, height 100, title 40: 70 px are visible, the
                                    // title fits, and its margin of 30 keeps it at the list's top.
                                    // With top -80 only 20 px show, so the margin is 60 and the
                                    // title's bottom lines up with the row's bottom as it leaves.
                                    if (title.getHeight() < top + height) {
                                        topForView = -top;
                                    } else {
                                        topForView = height - title.getHeight();
                                    }
                                    ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).topMargin = topForView;
                                    listItem.requestLayout();
                                }
                            } else {
                                ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).topMargin = 0;
                                listItem.requestLayout();
                            }
                        } catch (Exception t) {
                            Log.w("TitledListView", "Invalid usage probably", t);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Each constructor installs the listener; calling setOnScrollListener later replaces it and
     * stops the pinning.
     */
    public TitledListView(Context context) {
        super(context);
        initializeScroll();
    }

    public TitledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeScroll();
    }

    public TitledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeScroll();
    }

}
