/*
 * Displays one shop as a row with its name, formatted price, rating and logo, plus a detail button
 * and a panel of call, callback and browser buttons. Child views are looked up once in
 * onFinishInflate, so setModel must only run after inflation and with a non-null shop. Each click
 * is forwarded to the one registered OnActionListener along with the shop last passed to setModel.
 * Clicks are dropped while no listener is set.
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
import com.training.model.app.Shop;
import com.training.programs.R;

public class ShopItemView extends LinearLayout implements AdjustableModelView<Shop> {
    /**
     * SHOW_DETAIL comes from the detail image; the other three come from the buttons inside the
     * action panel.
     */
    public enum Action {
        CALL, CALLBACK, BROWSER, SHOW_DETAIL;
    }

    public interface OnActionListener {
        void onAction(Action action, Shop shop);
    }

    private TextView nameTextView;
    private TextView priceTextView;
    private ImageView imageView;
    private RatingBar ratingBar;
    private View showDetailView;

    private View actionPanel;
    private View actionCall;
    private View actionCallback;
    private View actionBrowser;

    /**
     * The click handlers read this field at click time, so a reused row reports the shop it
     * currently shows. It is null until setModel is first called.
     */
    private Shop model;

    private OnActionListener onActionListener;

    public ShopItemView(Context context) {
        super(context);
    }

    public ShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        imageView = (ImageView) findViewById(R.id.imageView);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        showDetailView = findViewById(R.id.detailImageView);
        actionPanel = findViewById(R.id.actionPanelView);

        actionCall = findViewById(R.id.callButton);
        actionCallback = findViewById(R.id.callbackButton);
        actionBrowser= findViewById(R.id.inBrowserButton);

        // The listener is checked on every click rather than captured here, so setOnActionListener
        // may be called before or after inflation, or replaced later.
        showDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onAction(Action.SHOW_DETAIL, model);
                }
            }
        });

        actionCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onAction(Action.CALL, model);
                }
            }
        });

        actionCallback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onAction(Action.CALLBACK, model);
                }
            }
        });

        actionBrowser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onAction(Action.BROWSER, model);
                }
            }
        });
    }

    @Override
    public void setModel(Shop model) {
        this.model = model;
        nameTextView.setText(model.getName());
        // A null or empty price blanks the field, so a reused view does not keep the previous
        // shop's price. Otherwise the resource pattern receives the price and then the currency as
        // its two format arguments.
        if (model.getPrice() != null && !model.getPrice().isEmpty()) {
            priceTextView.setText(String.format(getContext().getString(R.string.shop_offer_price_pattern),
                    model.getPrice(), model.getCurrency()));
        } else {
            priceTextView.setText("");
        }
        ratingBar.setRating(model.getRating());
        TrainingApplication.loadImage(imageView, model.getLogoUrl(), null);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE for the whole action panel;
     * setModel never changes it.
     */
    public void setVisibleActionPanel(int visibility) {
        actionPanel.setVisibility(visibility);
    }

    @Override
    public Shop getModel() {
        return model;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
