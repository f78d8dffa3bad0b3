/*
 * Shows the product's review, ingredients and directions as HTML in three web views. The views are
 * found first, then an update is requested from the observable, and onUpdate fills all three from
 * mProduct.
 */
package com.training.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.training.programs.R;
import com.training.utils.HTMLUtil;

public class ProductReviewFragment extends ProductTabFragment {

    private WebView reviewTxtView;

    private WebView ingredientsTextView;

    private WebView directionsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_product_review, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reviewTxtView = (WebView) view.findViewById(R.id.reviewTextView);
        ingredientsTextView = (WebView) view.findViewById(R.id.ingredientsTextView);
        directionsTextView = (WebView) view.findViewById(R.id.directionsTextView);

        // Requested after the views are found and after super has set init, so onUpdate can fill
        // them.
        if (observable!=null){
            observable.requestUpdate();
        }

    }

    @Override
    protected void onUpdate() {
        // The full description is preferred; the short one is used only when the full one is null.
        String s = mProduct.getFullDescription()==null?mProduct.getShortDescription(): mProduct.getFullDescription();

        // Each view gets a page built by HTMLUtil.buildValidHtml, loaded with no base URL as UTF-8
        // HTML.
        reviewTxtView.loadDataWithBaseURL(null, HTMLUtil.buildValidHtml(s), "text/html", "UTF-8",null);
        ingredientsTextView.loadDataWithBaseURL(null, HTMLUtil.buildValidHtml(mProduct.getIngredients()), "text/html", "UTF-8",null);
        directionsTextView.loadDataWithBaseURL(null, HTMLUtil.buildValidHtml(mProduct.getDirections()), "text/html", "UTF-8",null);

    }
}
