/*
 * Shows one product in a list row: name, manufacturer, amount with a short unit, price range,
 * thumbnail, rating, and a favorites icon that shows whether the user liked it. Taps on the
 * favorites icon are forwarded with the bound product to the listener set through
 * setOnAddFavoritesClickListener. Child views are found in onFinishInflate, so setModel must come
 * after inflation.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.training.TrainingApplication;
import com.training.custom.view.AdjustableModelView;
import com.training.model.app.Product;
import com.training.programs.R;

public class ProductItemView extends LinearLayout implements AdjustableModelView<Product> {

    private TextView nameTextView;
    private TextView manufacturerTextView;
    private TextView priceTextView;
    private TextView weightTextView;
    private ImageView imageView;
    private ImageView addToFavoritesImageView;
    private RatingBar ratingBar;
    private Product model;

    private OnAddFavoritesClickListener onAddFavoritesClickListener;

    public ProductItemView(Context context) {
        super(context);
    }

    public ProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        manufacturerTextView = (TextView) findViewById(R.id.manufacturerTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        weightTextView = (TextView) findViewById(R.id.weightTextView);
        imageView = (ImageView) findViewById(R.id.imageView);
        addToFavoritesImageView = (ImageView) findViewById(R.id.addToFavoritesImageView);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        // The click listener is set once at inflation and reads model and the listener at tap
        // time, so rebinding needs no new listener.
        addToFavoritesImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored before a listener is set or before the first setModel.
                if ((onAddFavoritesClickListener != null) && (model != null)) {
                    onAddFavoritesClickListener.onClick(model);
                }
            }
        });
    }

    @Override
    public void setModel(Product model) {
        this.model = model;
        nameTextView.setText(model.getName());
        manufacturerTextView.setText(model.getManufacturerName());

        String unit = model.getValueType() == null ? "" : model.getValueType();
        // Units are cut to at most two characters and appended without a space; for example, a
        // value printed as 250 with unit "grams" shows "250gr", and a null unit shows just the
        // value.
        unit = unit.length() >= 2 ? unit.substring(0, 2) : unit;
        weightTextView.setText(model.getValue() + unit);

        String currency = model.getCurrency() == null ? "" : model.getCurrency();
        // The price row is shown only when a minimum price exists; the maximum and currency fill
        // the same product_price_pattern, and a null currency becomes empty text.
        if (model.getMinPrice() != null) {
            priceTextView.setVisibility(VISIBLE);
            priceTextView.setText(String.format(getContext().getString(R.string.product_price_pattern), model.getMinPrice(), model.getMaxPrice(), currency));
        } else {
            priceTextView.setVisibility(GONE);
        }

        TrainingApplication.loadImage(imageView, model.getImageThumb(), null);
        ratingBar.setRating(model.getRating());
        // The icon is set on every bind, so recycled rows show the current product's liked state.
        addToFavoritesImageView.setImageResource(model.isMyLike() ? R.drawable.ic_favorites_added : R.drawable.ic_favorites_add);
    }

    @Override
    public Product getModel() {
        return model;
    }

    public void setOnAddFavoritesClickListener(OnAddFavoritesClickListener onAddFavoritesClickListener) {
        this.onAddFavoritesClickListener = onAddFavoritesClickListener;
    }

    /**
     * Callback that receives the product bound at the time of the tap.
     */
    public static interface OnAddFavoritesClickListener {

        public void onClick(Product product);

    }

}
