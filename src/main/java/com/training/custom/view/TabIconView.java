/*
 * Tab icon layout that shows a number in a child text view. The view is found once inflation has
 * finished.
 */
package com.training.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.training.programs.R;

public class TabIconView extends LinearLayout {
    private TextView counter;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TabIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIconView(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // setCounter needs this lookup done first, so it works only on a view inflated from a
        // layout.
        counter = (TextView) findViewById(R.id.actionBarPush);
    }

    public void setCounter(int count) {
        // Integer.toString passes text, so setText does not take the count as a resource id.
        counter.setText(Integer.toString(count));
    }
}
