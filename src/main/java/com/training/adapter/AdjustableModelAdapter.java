/*
 * Binds each list item to a row view by casting the row to AdjustableModelView and handing it the
 * item through setModel. A row offered for reuse is rebound, and otherwise a new row is inflated
 * from the layout given to the constructor.
 */
package com.training.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.training.custom.view.AdjustableModelView;

import java.util.List;

public class AdjustableModelAdapter<T> extends ArrayAdapter<T> {
    private int layoutResId;

    public AdjustableModelAdapter(Context context, List<T> objects, int layoutResId) {
        super(context, layoutResId, objects);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T model = getItem(position);
        AdjustableModelView<T> itemView;
        // A reused row is cast without any check, so every row this adapter sees must come from a
        // layout whose root implements AdjustableModelView.
        if (convertView != null) {
            itemView = (AdjustableModelView<T>) convertView;
        } else {
            itemView = (AdjustableModelView<T>) View.inflate(getContext(), layoutResId, null);
        }

        itemView.setModel(model);

        return (View) itemView;
    }
}
