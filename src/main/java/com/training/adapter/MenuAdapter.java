package com.training.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.training.custom.view.MenuAvatarView;
import com.training.custom.view.MenuView;
import com.training.programs.R;

import java.util.List;

/**
 * Row 0 shows the profile layout with a bonus icon; all other rows use
 * R.layout.fragment_menu_item.
 */
public class MenuAdapter extends AdjustableModelAdapter<MenuView.Model> {
    private View.OnClickListener mOnBonusClickListener;

    public MenuAdapter(Context context, List<MenuView.Model> objects, View.OnClickListener onBonusClickListener) {
        super(context, objects, R.layout.fragment_menu_item);

        mOnBonusClickListener = onBonusClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuView view = (MenuView) super.getView(position, convertView, parent);
        // Row 0 always gets a freshly inflated profile view. The base-bound view is dropped, so
        // the top row is never reused.
        if (position == 0) {
            view = (MenuAvatarView) View.inflate(getContext(), R.layout.fragment_menu_item_profile, null);
            view.setModel(getItem(position));
            view.getMenuIcon().setOnClickListener(mOnBonusClickListener);
        }

        return view;
    }

    /**
     * The profile row has a type of its own, so a list never hands it to another row as a recycled
     * view, nor an ordinary row to row 0.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }
}
