/*
 * Product list adapter where the base class binds the model and handles taps. Each bind also
 * passes the favorites listener to the row.
 */
package com.training.adapter;

import com.training.model.app.Product;
import com.training.programs.R;
import com.training.view.ProductItemView;

import java.util.List;

public class ProductsAdapter extends AdjustableRecyclerModelAdapter<Product> {

    private ProductItemView.OnAddFavoritesClickListener onAddFavoritesClickListener;

    public ProductsAdapter(List<Product> models, OnItemClickListener<Product> onItemClickListener, ProductItemView.OnAddFavoritesClickListener onAddFavoritesClickListener) {
        super(R.layout.fragment_item_product, models, onItemClickListener);
        this.onAddFavoritesClickListener = onAddFavoritesClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The cast requires the root of fragment_item_product to be a ProductItemView.
        ProductItemView view = (ProductItemView) holder.itemView;
        view.setOnAddFavoritesClickListener(onAddFavoritesClickListener);
    }
}
