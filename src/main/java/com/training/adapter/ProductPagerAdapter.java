/*
 * Three product tabs for a pager: price, comments and reviews. Comments always sit in the middle,
 * and availableForSale decides whether price or review comes first, with the other one last.
 * getItem and getPageTitle follow the same order, so each tab's title matches its fragment. Every
 * new fragment gets the shop id in its arguments and the shared observable.
 */
package com.training.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.training.ProductActivity;
import com.training.fragment.ProductCommentFragment;
import com.training.fragment.ProductPriceFragment;
import com.training.fragment.ProductReviewFragment;
import com.training.fragment.ProductTabFragment;
import com.training.programs.R;

public class ProductPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ProductActivity.ProductDetailObservable observable;
    private boolean availableForSale;

    /**
     * -1 is only the starting value; the constructor always replaces it with the caller's shop id.
     */
    private long mShopId = -1;

    public ProductPagerAdapter(FragmentManager fm, Context context, ProductActivity.ProductDetailObservable observable, boolean availableForSale, long shopId) {
        super(fm);
        this.context = context;
        this.observable = observable;
        this.availableForSale = availableForSale;
        mShopId = shopId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        Bundle args = new Bundle();

        // Stored under the key "shopId" so the fragment can read it back from its arguments.
        args.putLong("shopId", mShopId);

        switch (position) {
            // Example: when availableForSale is true, position 0 builds ProductPriceFragment and
            // position 2 builds ProductReviewFragment. When it is false, the two swap places.
            case 0:
                if (availableForSale) {
                    fragment = new ProductPriceFragment();
                } else {
                    fragment = new ProductReviewFragment();
                }
                break;
            case 1:
                fragment = new ProductCommentFragment();
                break;
            case 2:
                if (!availableForSale) {
                    fragment = new ProductPriceFragment();
                } else {
                    fragment = new ProductReviewFragment();
                }
                break;
        }

        // Arguments are set before the fragment is returned to the pager, because setArguments
        // must come before the fragment is attached.
        fragment.setArguments(args);

        ((ProductTabFragment) fragment).setObservable(observable);

        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at three, which matches positions 0 to 2, the only ones getItem builds.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence s = "";

        switch (position) {
            case 0:
                // Uses the same availableForSale test as getItem, so the titles swap together with
                // the fragments.
                s = availableForSale ? context.getString(R.string.product_tab_price) : context.getString(R.string.product_tab_review);
                break;
            case 1:
                s = context.getString(R.string.product_tab_comment);
                break;
            case 2:
                s = !availableForSale ? context.getString(R.string.product_tab_price) : context.getString(R.string.product_tab_review);
                break;
            default:
                // Positions past the third use the base class's title.
                s = super.getPageTitle(position);
        }

        return s;
    }
}
