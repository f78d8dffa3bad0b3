/*
 * Popup menu that lists strings and passes taps to the given item-click listener. create inflates
 * the list layout and binds an adapter. It then measures every row to work out the popup's size:
 * at least MIN_WIDTH dp wide, widened for rows that do not fit, and as tall as all rows plus
 * dividers, capped at the display height less a header offset. The popup is focusable and closes
 * on touches outside it.
 */
package com.training.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.training.programs.R;
import com.training.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends PopupWindow {

    /**
     * Minimum popup width in dp; it is turned into pixels in create.
     */
    private static final int MIN_WIDTH = 250;

    /**
     * Array adapter that inflates one drop-down row per item and keeps its text view in a holder
     * stored as the row's tag.
     */
    private static class PopupAdapter extends ArrayAdapter<String> {
        private static class DropDownHolder {
            TextView dropDownTextView;
        }

        private final LayoutInflater inflater;

        public PopupAdapter(Context context, List<String> objects) {
            super(context, R.layout.drop_down_item, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;

            DropDownHolder holder;
            // A new row is inflated only when no recycled view is given, and the holder lookup
            // saves a findViewById on reuse.
            if (result == null) {
                result = inflater.inflate(R.layout.drop_down_item, null);
                holder = new DropDownHolder();
                holder.dropDownTextView = (TextView) result.findViewById(R.id.dropDownItemTextView);
                result.setTag(holder);
            } else {
                holder = (DropDownHolder) result.getTag();
            }

            String text = getItem(position);
            // A null item leaves the row's earlier text in place.
            if (text != null) {
                holder.dropDownTextView.setText(text);
            }

            return result;
        }
    }

    /**
     * headerOffset is the height in pixels kept free above the popup. The listener receives
     * positions from the inner ListView.
     */
    public static DropDownMenu create(Activity activity, ArrayList<String> values, int headerOffset,
            AdapterView.OnItemClickListener onItemSelectedListener) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        PopupAdapter adapter = new PopupAdapter(activity, values);

        View dropDownView = inflater.inflate(R.layout.drod_down_layout, null);
        ListView dropDownListView = (ListView) dropDownView.findViewById(R.id.dropDownListView);
        dropDownListView.setOnItemClickListener(onItemSelectedListener);
        dropDownListView.setAdapter(adapter);

        DropDownMenu result = new DropDownMenu(dropDownView);
        result.setFocusable(true);
        result.setOutsideTouchable(true);
        result.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        int totalHeight = 0;
        // MIN_WIDTH in dp is converted to pixels for this display; at density 2 it gives 500 px.
        int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_WIDTH, activity.getResources()
                .getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, dropDownListView);
            // Measuring with 0 specs (UNSPECIFIED) gives each row its natural size, since the list
            // has not been laid out yet.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            // A divider height is added for each row, including the last.
            totalHeight += dropDownListView.getDividerHeight();
            if (maxWidth < listItem.getMeasuredWidth()) {
                // Rows wider than the current maximum widen it to their width plus 6 px; e.g. max
                // 500 and a 520 px row give 526. Later rows are compared against that padded
                // width.
                maxWidth = listItem.getMeasuredWidth() + 6;
            }
        }

        // The cap is the display's height less headerOffset. Shorter content keeps its own height.
        int elapsedHeight = Utility.getDisplaySize(activity).y - headerOffset;
        if (totalHeight <= elapsedHeight) {
            elapsedHeight = totalHeight;
        }

        // Sets the width and the chosen height; the popup's position is given when it is shown.
        result.update(0, 0, maxWidth, elapsedHeight);

        return result;
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownMenu(Context context) {
        super(context);
    }

    /**
     * Used by create to wrap the inflated list layout as the popup's content.
     */
    private DropDownMenu(View dropDownView) {
        super(dropDownView);
    }

}
