package com.training;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.training.fragment.TrainingPurseFragment;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.UpdateProfileTask;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin purse: hosts TrainingPurseFragment (balance, VIP status and line-of-users tabs), reloads
 * the own profile for the tabs, and buys coin packs through the store's billing service.
 */
public class PurseActivity extends ActionBarActivity {

	/**
	 * Int extra: the tab to open, 0 balance, 1 VIP status, 2 line of users. Missing means the
	 * first.
	 */
	public static final String PARAM_TAB_NUMBER = "param_tab_number";

	/**
	 * Tab titles in PurseFragment's order. Filled from the resources in onCreate, before the tabs
	 * are created.
	 */
	public static String[] CONTENT;

	private static final String TAG_PURSE = "purse";
	/**
	 * Store product of a coin pack: the prefix and the number of coins.
	 */
	private static final String SKU_COINS = "coins_";
	private static final String VERIFY_PAYLOAD_OK = "ok";

	private TrainingPurseFragment trainingPurseFragment;
	private List<OnPurseListener> purseListeners = new ArrayList<OnPurseListener>();

	/**
	 * Told each time the own profile (score, VIP) has been reloaded into TempData.
	 */
	public interface OnPurseListener {
		void onPurseSuccess();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CONTENT = new String[]{getString(R.string.purse_tab_balans), getString(R.string.purse_tab_vip),
				getString(R.string.purse_tab_users)};
		// -1 keeps the first tab, as TrainingPurseFragment expects.
		int tabNumber = getIntent().getIntExtra(PARAM_TAB_NUMBER, -1);
		// PurseFragment sets the title only on a page change, so the first one is set here.
		getSupportActionBar().setTitle(CONTENT[tabNumber > 0 && tabNumber < CONTENT.length ? tabNumber : 0]);

		FragmentManager fm = getSupportFragmentManager();
		trainingPurseFragment = (TrainingPurseFragment) fm.findFragmentByTag(TAG_PURSE);
		if (trainingPurseFragment == null) {
			trainingPurseFragment = new TrainingPurseFragment();
			trainingPurseFragment.setTabNumber(tabNumber);
			fm.beginTransaction().add(android.R.id.content, trainingPurseFragment, TAG_PURSE).commit();
		}
	}

	public TrainingPurseFragment getTrainingPurseFragment() {
		return trainingPurseFragment;
	}

	public void addOnPusheListener(OnPurseListener listener) {
		if (!purseListeners.contains(listener)) {
			purseListeners.add(listener);
		}
	}

	public void removeOnPusheListener(OnPurseListener listener) {
		purseListeners.remove(listener);
	}

	/**
	 * Reloads the own profile from the server into TempData and ProfilePreferences, then tells
	 * every purse listener. A failed reload tells nobody.
	 */
	public void updateBalansData() {
		new UpdateProfileTask(this, new BaseServerTask.OnFinishListener() {
			@Override
			public void onFinish(Object result) {
				// A copy, so a listener may remove itself while being told.
				for (OnPurseListener listener : new ArrayList<OnPurseListener>(purseListeners)) {
					listener.onPurseSuccess();
				}
			}

			@Override
			public void onError(Exception e) {
			}
		}).executeAsyncTask();
	}

	public void setEnabledArraowTop(boolean enabled) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
	}

	/**
	 * The purse shows no add button: the tabs only switch it off (false, 0) on a page change, and
	 * nothing says what it would add, so there is nothing to do here.
	 */
	public void setEnabledAddButton(boolean enabled, int value) {
	}

	/**
	 * Buys a pack of coins from the store: requestCode 10001 pays through Google Play, 10002 by
	 * SMS. A paid purchase is verified by the server (verify_payload), which then credits the
	 * coins; the balance is reloaded after that.
	 */
	public void onBuyCoinsButtonClicked(int coins, int requestCode) {
		BillingService.purchase(SKU_COINS + coins, requestCode, new BillingService.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(int requestCode, BillingService.Purchase purchase) {
				if (purchase == null) {
					Toast.makeText(PurseActivity.this, R.string.purse_purchase_not_made, Toast.LENGTH_SHORT).show();
				} else {
					verifyPayload(purchase);
				}
			}
		});
	}

	private void verifyPayload(BillingService.Purchase purchase) {
		String url;
		try {
			// The JSON and the signature go as query values, so every reserved character is
			// escaped; the builder adds them as they are.
			url = CodeRequestManager.verifyPayload(TempData.getInstance().getToken(),
					URIUtil.encodeWithinQuery(purchase.getSignature()), URIUtil.encodeWithinQuery(purchase.getJson()));
		} catch (URIException e) {
			Toast.makeText(this, R.string.purse_purchase_not_verified, Toast.LENGTH_SHORT).show();
			return;
		}
		// TYPE_GET_OPERATION has no entry for verify_payload; this request's own onPostExecute
		// reads the answer.
		new VerifyPayloadRequest().execute(this, null, url);
	}

	private class VerifyPayloadRequest extends AbstractAsyncRequestGet {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && VERIFY_PAYLOAD_OK.equals(JsonParser.parseVerifyPayload(result))) {
				updateBalansData();
			} else {
				Toast.makeText(PurseActivity.this, R.string.purse_purchase_not_verified, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Results of activities started from the purse itself reach the tabs only through here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		trainingPurseFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
