/*
 * Lays out named filter spinners two per row and reports each selection by filter name. initFilter
 * rebuilds every row from a list of names and tags each spinner with its name, so onItemSelected
 * can pass that name and the chosen position to OnFilterSelectedListener. Tapping the clear text
 * resets each spinner to its first entry and then notifies the clear listener. The spinners are
 * created without adapters and are reached through getSpinner once initFilter has run.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.training.programs.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoColumnFilterView extends RelativeLayout implements AdapterView.OnItemSelectedListener {

    protected LinearLayout mFilterContainer;
    protected TextView mClearTextView;
    /**
     * Maps each filter name to its spinner. It stays null until initFilter runs and is replaced on
     * each call. When names repeat, only the later spinner stays in the map.
     */
    protected Map<String, Spinner> mSpinners;
    protected OnFilterSelectedListener mOnFilterSelectedListener;
    protected View.OnClickListener mOnClearFilterListener;

    public interface OnFilterSelectedListener {
        void onFilterSelect(String filterName, int position);
    }

    public TwoColumnFilterView(Context context) {
        super(context);
    }

    public TwoColumnFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoColumnFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TwoColumnFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener onFilterSelectedListener) {
        this.mOnFilterSelectedListener = onFilterSelectedListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFilterContainer = (LinearLayout) findViewById(R.id.filterContainer);
        mClearTextView = (TextView) findViewById(R.id.clearTextView);
    }

    public void initFilter(List<String> filterNames) {
        // Emptying the container and the map first lets initFilter run again with a new list
        // without leaving old rows behind.
        mFilterContainer.removeAllViews();
        mSpinners = new HashMap<>();

        LinearLayout lastLayout = createContainer();

        for (int i = 0; i < filterNames.size(); i++) {
            Spinner spinner = createSpinner();
            lastLayout.addView(spinner);
            mSpinners.put(filterNames.get(i), spinner);
            spinner.setTag(filterNames.get(i));
            spinner.setOnItemSelectedListener(this);

            // A row is closed after every odd index. For names a, b, c this gives the row [a, b],
            // and c is still in an open row when the loop ends.
            if (i % 2 == 1) {
                mFilterContainer.addView(lastLayout);
                lastLayout = createContainer();
            }
        }

        // An odd count leaves one spinner in the last row. An invisible filler takes the second
        // weighted slot so that spinner keeps half the width, making the last row [c, filler].
        if (lastLayout.getChildCount() == 1) {
            Spinner spinner = createSpinner();
            spinner.setVisibility(INVISIBLE);
            lastLayout.addView(spinner);
        }

        // With an even count or an empty list, the last row is empty and is not added.
        if (lastLayout.getChildCount() > 0) {
            mFilterContainer.addView(lastLayout);
        }

        mClearTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only spinners held in the map are reset, which excludes the filler. The clear
                // listener is then called with a null view.
                for (Spinner spinner : mSpinners.values()) {
                    spinner.setSelection(0);
                }
                if (mOnClearFilterListener != null) {
                    mOnClearFilterListener.onClick(null);
                }
            }
        });
    }

    public void setOnClearFilterListener(View.OnClickListener onClearFilterListener) {
        this.mOnClearFilterListener = onClearFilterListener;
    }

    protected LinearLayout createContainer() {
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(lp);
        return layout;
    }

    protected Spinner createSpinner() {
        Spinner spinner = new Spinner(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on both spinners splits each row equally between them.
        lp.weight = 1;
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.filter_spinner_margin);
        lp.leftMargin = margin;
        lp.topMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        spinner.setBackgroundResource(R.drawable.dropdown_spinner);
        spinner.setLayoutParams(lp);
        return spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The tag check skips any spinner that has no filter name, and the position is passed on
        // unchanged.
        if (mOnFilterSelectedListener != null && parent.getTag() != null) {
            mOnFilterSelectedListener.onFilterSelect(parent.getTag().toString(), position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public Spinner getSpinner(String spinnerTag){
        return mSpinners.get(spinnerTag);
    }
}
