/*
 * Shows the shops that offer the current product and lets the user act on each one. onViewCreated
 * builds the list with a loading footer, reads an optional shop id argument and calls loadOffers.
 * loadOffers fetches shops for mProduct with GetShopListTask and appends them to mShops, the same
 * list the adapter reads. Row actions open the shop screen, the offer page, the dialer or a
 * callback form. Dialing stores the shop, the number and a start time, and the next onResume uses
 * them to send call statistics before clearing the start time.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.training.ShopActivity;
import com.training.adapter.ShopAdapter;
import com.training.model.app.Shop;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.GetShopListTask;
import com.training.task.SendCallStatisticTask;
import com.training.task.SendCallbackTask;
import com.training.utils.DialogUtil;
import com.training.view.ShopItemView;

import java.util.ArrayList;
import java.util.List;

public class ProductPriceFragment extends ProductTabFragment {
    /**
     * Marks that no particular shop was requested, so the whole result list is shown.
     */
    private static final long INVALID_SHOP_ID = -1;

    private ListView mListView;

    private ShopAdapter mAdapter;

    private List<Shop> mShops;

    /**
     * Footer spinner, shown while the shop request runs and hidden when it finishes or fails.
     */
    private View mLoadingFooter;

    /**
     * Kept so loadOffers can skip starting a second request while one is still running.
     */
    private GetShopListTask getShopsTask;

    /**
     * Wall-clock milliseconds when the dialer was opened; 0 means no call is waiting to be
     * reported in onResume.
     */
    private long startCallTime = 0;

    private String calledShopPhone;

    private Shop calledShop;

    /**
     * Set from the PARAM_SHOP_ID argument, and stays INVALID_SHOP_ID when there are no arguments;
     * when valid, the list is narrowed to that shop and that shop is expanded.
     */
    private long mShopId = INVALID_SHOP_ID;

    public static final String PARAM_SHOP_ID ="shopId";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_price, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asked before loadOffers, which sends no request while mProduct is still null.
        if (observable!=null){
            observable.requestUpdate();
        }
        mListView = (ListView) view.findViewById(R.id.listView);
        mLoadingFooter = View.inflate(getActivity(), R.layout.loading_footer, null);
        mLoadingFooter.setVisibility(View.GONE);
        // Added as not selectable, so tapping the spinner does not count as a row click.
        mListView.addFooterView(mLoadingFooter, null, false);
        mListView.setFooterDividersEnabled(false);

        mShops = new ArrayList<>();

        // The adapter holds mShops itself, so rows added to that list appear after
        // notifyDataSetChanged without a new adapter.
        mAdapter = new ShopAdapter(getActivity(), mShops, new ShopItemView.OnActionListener() {
            @Override
            public void onAction(ShopItemView.Action action, Shop model) {
                switch (action) {
                    case SHOW_DETAIL:
                        openShop(model);
                        break;
                    case BROWSER:
                        openBrowser(model);
                        break;
                    case CALL:
                        openCallDialog(model);
                        break;
                    case CALLBACK:
                        openCallbackForm(model);
                        break;
                }
            }
        });
        mListView.setAdapter(mAdapter);

        view.findViewById(R.id.addShopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShop();
            }
        });

        if (getArguments()!=null){
            mShopId = getArguments().getLong(PARAM_SHOP_ID, INVALID_SHOP_ID);
        }


        loadOffers();

    }

    private void addShop(){
        // Asks first; only the positive button opens a chooser of apps that handle a mailto
        // intent, with the subject "Add shop" and an empty body.
        DialogUtil.showQuestionDialog(getActivity(),
                getString(R.string.shop_add),
                String.format(getString(R.string.shop_add_message), " contact@mail.example"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/plain");
                        intent.setData(Uri.parse("mailto: contact@mail.example"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Add shop");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(intent, getString(R.string.shop_add_dialog_send)));
                    }
                },
                getString(R.string.shop_add_dialog_send),
                getString(android.R.string.cancel)
        );

    }

    private void openShop(Shop shop) {
        Intent intent = new Intent(getActivity(), ShopActivity.class);
        // The Shop travels as an extra, so ShopActivity reads it under the key "shop".
        intent.putExtra("shop", shop);
        getActivity().startActivity(intent);
    }

    private void openBrowser(Shop shop) {
        // The offer URL is parsed as is and opened by whatever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shop.getOfferUrl()));
        startActivity(browserIntent);
    }

    private void openCallDialog(final Shop shop) {
        DialogUtil.showListDialog(getActivity(), R.string.shop_action_call, shop.getPhones(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, so it indexes the same phone list the dialog
                        // showed.
                        calledShopPhone = shop.getPhones().get(which);
                        // Call state is stored before leaving the screen, so onResume can report
                        // it when the user comes back.
                        startCallTime = System.currentTimeMillis();
                        calledShop = shop;
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + calledShopPhone));
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the dialer after a call started from this screen
        if (startCallTime != 0) {
            TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
            String phoneNumber = tMgr.getLine1Number();
            // Measures the time away from this screen in whole seconds, truncated: a dial opened
            // at 10,000 ms and a resume at 75,500 ms give 65.
            long callDuration = (System.currentTimeMillis() - startCallTime)/1000;

            SendCallStatisticTask task = new SendCallStatisticTask(getActivity(), null);
            // Reports the product, this device's line number, the shop and the dialed number; the
            // null listener means no result is handled here.
            task.executeAsyncTask(mProduct.getId(), phoneNumber, calledShop.getId(), calledShopPhone, callDuration);

            // Cleared so later resumes of this screen do not report the same call again.
            startCallTime = 0;
        }
    }

    private void openCallbackForm(final Shop shop) {

        DialogUtil.showCallbackDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number is read from the dialog's own phoneEditText when the positive button
                // is pressed.
                String phoneNumber = ((EditText) ((AlertDialog)dialog).findViewById(R.id.phoneEditText)).getText().toString();
                sendCallback(shop.getId(), mProduct.getId(), phoneNumber);
            }
        });
    }


    private void sendCallback(long shopId, long productId, String phone) {
        // Either outcome only shows a toast; nothing is retried.
        SendCallbackTask task = new SendCallbackTask(getActivity(), new BaseServerTask.OnFinishListener() {
            @Override
            public void onFinish(Object result) {
                Toast.makeText(getActivity(), getString(R.string.shop_callback_success), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(getActivity(), getString(R.string.error_1), Toast.LENGTH_SHORT).show();
            }
        });
        task.executeAsyncTask(shopId, productId, phone);

    }

    @Override
    protected void onUpdate() {
    }

    private void loadOffers() {
        // A missing task, or one that is pending or finished, lets a new request start; a running
        // one is left alone, and nothing happens without a product.
        if (getShopsTask == null || getShopsTask.getStatus() != AsyncTask.Status.RUNNING)
            if (mProduct != null) {
                mLoadingFooter.setVisibility(View.VISIBLE);
                getShopsTask = new GetShopListTask(getActivity(), new GetShopListTask.OnFinishListener() {
                    @Override
                    public void onFinish(List<Shop> result) {
                        // When a shop was requested, show only that shop if it is in the result
                        if (mShopId != INVALID_SHOP_ID) {
                            // Example: result ids 3, 7 and 9 with mShopId 7 add shop 7 to mShops
                            // and clear result, so only shop 7 is shown. If no id matches, mShops
                            // stays empty, result is kept and all three appear. Every shop with a
                            // matching id is added.
                            for (Shop shop : result) {
                                if (shop.getId() == mShopId) {
                                    mShops.add(shop);
                                }
                            }
                            if (!mShops.isEmpty()) {
                                result.clear();
                            }
                            // Called whether or not the requested shop was found.
                            mAdapter.expandShop(mShopId);

                        }
                        // mShops starts empty from onViewCreated, so this fills it with the
                        // result, or adds nothing after the clear above.
                        mShops.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        mLoadingFooter.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed request leaves the list as it was and only hides the footer.
                        mLoadingFooter.setVisibility(View.GONE);
                    }
                });
                getShopsTask.executeAsyncTask(mProduct.getId());
            }
    }

    private void moveToProfile(long userId) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The id is narrowed to int for UserProfile.newInstance, and the transaction is added to
        // the back stack so Back returns to the product screen.
        ft.replace(R.id.rootContent, UserProfile.newInstance((int) userId), "peopledetail");
        ft.addToBackStack("product");
        ft.commit();
    }
}
