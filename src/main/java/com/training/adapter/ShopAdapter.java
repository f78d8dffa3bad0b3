/*
 * Shop rows that expand to show an action panel when tapped. The expanded state is kept by shop id
 * in a set, not in the views, so it survives row reuse. getView applies it again to whichever row
 * shows the shop, and expandShop lets callers mark a shop as open in advance.
 */
package com.training.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.training.model.app.Shop;
import com.training.programs.R;
import com.training.view.ShopItemView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopAdapter extends AdjustableModelAdapter<Shop> {
    /**
     * Ids of shops whose action panel is shown; an id not in the set means the panel is collapsed.
     */
    private Set<Long> expandedViews = new HashSet<>();

    private ShopItemView.OnActionListener onActionClickListener;

    private View.OnClickListener expandableListener;

    public ShopAdapter(Context context, List<Shop> objects, ShopItemView.OnActionListener onActionClickListener) {
        super(context, objects, R.layout.fragment_item_shop);
        this.onActionClickListener = onActionClickListener;

        this.expandableListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopItemView view = (ShopItemView) v;
                Shop model = view.getModel();
                // This applies the state from before the toggle below. The notify that follows
                // rebinds the row and overwrites it.
                view.setVisibleActionPanel(expandedViews.contains(model.getId()) ? View.VISIBLE : View.GONE);

                // Toggles membership. The notify below makes getView reapply the panel state from
                // the set.
                if (!expandedViews.contains(model.getId())) {
                    expandedViews.add(model.getId());
                } else {
                    expandedViews.remove(model.getId());
                }

                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopItemView view = (ShopItemView) super.getView(position, convertView, parent);
        Shop model = view.getModel();
        // Example: if shop 7 is in the set, its panel shows even when this row last held a
        // collapsed shop.
        view.setVisibleActionPanel(expandedViews.contains(model.getId()) ? View.VISIBLE : View.GONE);
        view.setOnClickListener(expandableListener);
        view.setOnActionListener(onActionClickListener);

        return view;
    }

    public void expandShop(long shopId) {
        // Only records the id. The row shows the panel on its next getView, so a caller who wants
        // it visible now must notify the adapter.
        expandedViews.add(shopId);
    }
}
