/*
 * Shows one shop passed in the intent, first with the name, logo and rating it arrives with, then
 * with details fetched from the server by shop id. After a successful load initView fills and
 * reveals the detail section and wires the call and callback buttons. Choosing a phone opens the
 * dialer and records the number and start time; the next onResume turns the time away into seconds
 * and sends call statistics with the product id. The callback form sends the typed phone together
 * with the shop and product ids.
 */
package com.training;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.training.model.app.Shop;
import com.training.model.app.ShopDetail;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.GetShopDetailTask;
import com.training.task.SendCallStatisticTask;
import com.training.task.SendCallbackTask;
import com.training.utils.DialogUtil;

public class ShopActivity extends ActionBarActivity {

	/**
	 * Intent extra keys; PARAM_SHOP must hold a Shop, and PARAM_PRODUCT_ID is read as -1 when
	 * absent.
	 */
	public static final String PARAM_SHOP = "shop";
	public static final String PARAM_PRODUCT_ID = "productId";

	/**
	 * Wraps the passed Shop; loadShop later fills its detail fields.
	 */
	private ShopDetail model;
	private View descriptionLayout;

	private TextView nameTextView;
	private TextView shortDescriptionTextView;
	private TextView workTimeTextView;
	private TextView deliveryTextView;
	private TextView deliveryTypeTextView;
	private TextView payTypeTextView;
	private TextView aboutTextView;
	private ImageView imageView;
	private RatingBar ratingBar;
	private View progressBar;

	private long productId;
	private long startCallTime = 0;// отслеживает время нашего звонка
	private GetShopDetailTask getShopDetailTask;
	/**
	 * Phone picked in the call dialog, sent with the statistics in onResume.
	 */
	private String calledShopPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The extra is cast to Shop, so any other Serializable there fails here.
		model = new ShopDetail(
				(Shop) getIntent().getSerializableExtra(PARAM_SHOP));

		productId = getIntent().getLongExtra(PARAM_PRODUCT_ID, -1);

		getSupportActionBar().setTitle(model.getName());

		imageView = (ImageView) findViewById(R.id.shopImageView);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		shortDescriptionTextView = (TextView) findViewById(R.id.shortDescriptionTextView);
		workTimeTextView = (TextView) findViewById(R.id.workTimeTextView);
		deliveryTextView = (TextView) findViewById(R.id.deliveryConditionTextView);
		deliveryTypeTextView = (TextView) findViewById(R.id.deliveryMethodsTextView);
		payTypeTextView = (TextView) findViewById(R.id.payMethodsTextView);
		aboutTextView = (TextView) findViewById(R.id.aboutTextView);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		progressBar = findViewById(R.id.progressBar);
		descriptionLayout = findViewById(R.id.descriptionLayout);
		// Details stay hidden while the progress bar shows, until initView.
		descriptionLayout.setVisibility(View.GONE);

		TrainingApplication.loadImage(imageView, model.getLogoUrl(), null);
		nameTextView.setText(model.getName());
		ratingBar.setRating(model.getRating());
		// Cleared here; initView fills it with the address from the server.
		shortDescriptionTextView.setText("");

		loadShop();
	}

	/**
	 * Only the detail fields are copied from the result, and id, name, logo and rating stay as
	 * passed. On error the progress bar goes and the error shows; the details stay hidden and the
	 * call buttons get no listeners.
	 */
	private void loadShop() {
		getShopDetailTask = new GetShopDetailTask(this,
				new GetShopDetailTask.OnFinishListener() {

					@Override
					public void onFinish(ShopDetail result) {
						model.setShopUrl(result.getShopUrl());
						model.setWorkingTime(result.getWorkingTime());
						model.setAddress(result.getAddress());
						model.setPayType(result.getPayType());
						model.setDelivery(result.getDelivery());
						model.setDeliveryType(result.getDeliveryType());
						model.setDescription(result.getDescription());
						initView();
					}

					@Override
					public void onError(Exception ex) {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(ShopActivity.this, R.string.error_1, Toast.LENGTH_SHORT).show();
					}
				});
		getShopDetailTask.executeAsyncTask(model.getId());
	}

	/**
	 * Runs only after a successful load, so before that the call and callback buttons have no
	 * listeners.
	 */
	private void initView() {
		descriptionLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		workTimeTextView.setText(model.getWorkingTime());
		// Delivery conditions and address are parsed as HTML markup, the other fields are set as
		// plain text.
		deliveryTextView.setText(Html.fromHtml(model.getDelivery()));
		deliveryTypeTextView.setText(model.getDeliveryType());
		payTypeTextView.setText(model.getPayType());
		aboutTextView.setText(model.getDescription());
		shortDescriptionTextView.setText(Html.fromHtml(model.getAddress()));
		aboutTextView.setText(model.getDescription());

		findViewById(R.id.callButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCallDialog(model);
					}
				});

		findViewById(R.id.callbackButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCallbackForm(model);
					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow acts as back; the item is still passed to super.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		/*
		 * Нужно проверить был ли звонок: если был, то отправляем статистику
		 * звонка
		 */
		if (startCallTime != 0) {
			// Only openCallDialog sets startCallTime, so this runs on the first resume after the
			// dialer. Duration is whole seconds away from this screen: 90500 ms gives 90.
			// Resetting to 0 keeps later resumes from sending again.
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNumber = tMgr.getLine1Number();
			long callDuration = (System.currentTimeMillis() - startCallTime) / 1000;
			// No listener is given, so the statistics result is not handled here.
			SendCallStatisticTask task = new SendCallStatisticTask(this, null);
			task.executeAsyncTask(productId, phoneNumber, model.getId(),
					calledShopPhone, callDuration);
			startCallTime = 0;
		}
	}

	/**
	 * Receives model; the phone is read from the dialog's phoneEditText and sent as typed, empty
	 * text included.
	 */
	private void openCallbackForm(final Shop shop) {
		DialogUtil.showCallbackDialog(this,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog alertDialog = ((AlertDialog) dialog);
						EditText phoneEditText = (EditText) alertDialog
								.findViewById(R.id.phoneEditText);
						final String phone = phoneEditText.getText()
								.toString();
						sendCallback(shop.getId(), productId, phone);
					}
				});
	}

	/**
	 * The productId parameter shadows the field with the same value; a toast reports success or
	 * error_1.
	 */
	private void sendCallback(long shopId, long productId, String phone) {
		SendCallbackTask task = new SendCallbackTask(this,
				new BaseServerTask.OnFinishListener<Object>() {
					@Override
					public void onFinish(Object result) {
						Toast.makeText(
								ShopActivity.this,
								ShopActivity.this
										.getString(R.string.shop_callback_success),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(Exception ex) {
						Toast.makeText(ShopActivity.this,
								ShopActivity.this.getString(R.string.error_1),
								Toast.LENGTH_SHORT).show();
					}
				});
		task.executeAsyncTask(shopId, productId, phone);
	}

	/**
	 * The shop's phone list serves both as dialog labels and, by which, as the number dialled.
	 */
	private void openCallDialog(final Shop shop) {
		DialogUtil.showListDialog(this, R.string.shop_action_call,
				shop.getPhones(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						calledShopPhone = shop.getPhones().get(which);
						startCallTime = System.currentTimeMillis();
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + calledShopPhone));
						startActivity(intent);
					}
				});
	}
}
