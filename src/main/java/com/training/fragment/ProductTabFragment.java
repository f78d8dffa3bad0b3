/*
 * Base for the product tabs: it registers with the activity's product observable, keeps the latest
 * ProductDetail in mProduct and calls the subclass's onUpdate only once its view exists.
 * setObservable has to run before the view is destroyed, since onDestroyView unregisters through
 * it.
 */
package com.training.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.training.ProductActivity;
import com.training.model.app.ProductDetail;

public abstract class ProductTabFragment extends Fragment implements ProductActivity.ProductDetailObserver {
    protected ProductDetail mProduct;

    protected ProductActivity.ProductDetailObservable observable;

    /**
     * Becomes true in onViewCreated; until then a product change is stored but onUpdate is not
     * called.
     */
    protected boolean init = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init = true;
    }

    @Override
    public void onDestroyView() {
        observable.unregisterObserver(this);
        super.onDestroyView();
    }

    public void setObservable(ProductActivity.ProductDetailObservable observable) {
        this.observable = observable;
        this.observable.registerObserver(this);
    }

    protected abstract void onUpdate();

    @Override
    public void onProductDetailChange(ProductDetail productDetail){
        // The product is stored even before the view exists, so the tab already has it when it
        // later asks for an update.
        mProduct = productDetail;
        if (init) {
            onUpdate();
        }
    }
}
