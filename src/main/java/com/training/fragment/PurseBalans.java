/*
 * Purse tab that shows the coin balance, a list of coin packages, a buy button and a button that
 * opens the Tapjoy offer wall. Tapping a row stores its coin count in coins; the buy button then
 * opens a dialog whose choice becomes a request code passed with coins to
 * PurseActivity.onBuyCoinsButtonClicked. The fragment registers with PurseActivity as a purse
 * listener in onCreateView and unregisters in onDestroyView; onPurseSuccess rereads the profile
 * and redisplays its score. The Tapjoy connection is requested when the view is built, the free
 * button is enabled only after it succeeds, and resume and pause are forwarded from onResume and
 * onStop.
 */
package com.training.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.training.PurseActivity;
import com.training.RootActivity;
import com.training.adapter.AdjustableModelAdapter;
import com.training.custom.view.CoinCountView;
import com.training.programs.R;
import com.training.tracker.data.CountCoinToMoney;
import com.training.tracker.data.Profile;
import com.training.utils.DialogUtil;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PurseBalans extends Fragment implements PurseActivity.OnPurseListener{
	
	/**
	 * onActivityResult shows the wait-for-balance toast when a result arrives with this code.
	 */
	private static final int OFFERWALL_REQUEST_CODE = 10001;
	
	// Statics for your Tapjoy App ID and Secret Key
	private static final String TAPJOY_APP_ID    = "YOUR_TAPJOY_APP_ID";
	private static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
    private String adSpaceName = "OfferWall";
	
	private TextView balansCoinCountTextView;
	private ListView balansListView;
	private AdjustableModelAdapter<CountCoinToMoney> adapter;
	private Button balansButton;
	private Button freeBalansButton;
	private FrameLayout adLayout;
	
	/**
	 * Read once when the fragment is constructed; onPurseSuccess replaces it with the current
	 * profile.
	 */
	private Profile myProfile = TempData.getInstance().getMyProfile();
	
    /**
     * Stays 0 until a row is tapped, and showPurseDialog does nothing while it is 0.
     */
    private int coins = 0;
	
	
	public static PurseBalans newInstance() {
		return new PurseBalans();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((PurseActivity)getActivity()).addOnPusheListener(this);
		View view = inflater.inflate(R.layout.purse_balans, null);
		
		balansCoinCountTextView = (TextView) view.findViewById(R.id.balansCoinCountTextView);
		balansListView = (ListView)  view.findViewById(R.id.balansListView);
		balansButton = (Button)view.findViewById(R.id.balansButton);
		freeBalansButton = (Button)view.findViewById(R.id.freeBalansButton);
		
		// Must run after the text view is looked up, since it writes the score into it.
		updateBalansData();
		
		// Five packages, each with equal coin and money values: 1, 5, 10, 15 and 20.
		List<CountCoinToMoney> countCoinToMoney = getStubCountCoinToMoney();
		
		adapter = new AdjustableModelAdapter<CountCoinToMoney>(getActivity(), countCoinToMoney, R.layout.purse_balans_item_fragment);
        
        balansListView.setAdapter(adapter); 
        
        balansListView.setClickable(true);
        
        balansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Each visible row is reset to the normal color before the tapped row is marked;
				// rows are cast to CoinCountView, so the adapter's row layout must be that view.
				for (int i = 0; i < balansListView.getChildCount(); i++) {
					
					CoinCountView balansCoinItem = (CoinCountView)balansListView.getChildAt(i);
					
					balansCoinItem.setBackgroundColor(getResources().getColor(R.color.purse_blue));
					
				}
				
				CoinCountView selectItem = (CoinCountView)view;
				
				selectItem.setBackgroundColor(getResources().getColor(R.color.purse_item_select));
				
				// The coin count comes from the adapter item, not the view; tapping the third row
				// gives 10.
				coins = ((CountCoinToMoney) adapter.getItem(position)).getCoin();
				
			}
        	
        });
        
        balansButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showPurseDialog();
				
			}
		});
        
        adLayout = new FrameLayout(getActivity());
        
        freeBalansButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOfferWall();	
			}
		});
        
        // Disabled until onTapjoyConnectSuccess enables it, so the offer wall can't be opened
        // before the connection is up; the listener set next replaces the one set above.
        freeBalansButton.setEnabled(false);
        freeBalansButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
					showOfferWall();
				
			}
		});
        
        initTapjoy();
		
		return view;
	}
	
	private void showPurseDialog() {
		
		// With no package selected nothing happens, not even the profile check or the balance
		// refresh.
		if (coins != 0) {
			
			RootActivity.checkAndShowLoadPhotoDialog(getActivity());
			((PurseActivity)getActivity()).updateBalansData();
			DialogUtil.showPurseDialog(getActivity(), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Option 0 maps to 10001 and option 1 to 10002; any other index leaves the
					// request code at 0.
					int request = 0;
					switch (which) {
					case 0:
						request = 10001;
						break;
					case 1: 
						request = 10002;
						break;
	            	  
					}
	            	  ((PurseActivity)getActivity()).onBuyCoinsButtonClicked(coins, request);
				}
			});
		}
	}
	
	private void showOfferWall() {
		
		// Disabled while offers load, then re-enabled by both the success and the failure
		// callback.
		freeBalansButton.setEnabled(false);

		//Code to show Offerwall and receive user interaction callbacks
		TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier() {
			
			@Override
			public void getOffersResponse() {
				
				// setEnabledView applies the change through runOnUiThread and does nothing once
				// the fragment has no activity or is detached.
				setEnabledView(freeBalansButton,  true);
				
			}
			
			@Override
			public void getOffersResponseFailed(String error) {
				
				setEnabledView(freeBalansButton, true);
				Toast.makeText(getActivity(), R.string.error_show_banner, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	
	//TAPJOY >>>
	private void initTapjoy() {
	
		// Create the hashtable for connect flags; logging is disabled
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// The flag value is the string "false", not a Boolean.
		connectFlags.put("enable_logging", "false");

		// Initialize TapJoy Connect call
		TapjoyConnect.requestTapjoyConnect(getActivity(), TAPJOY_APP_ID, TAPJOY_SECRET_KEY, connectFlags, new TapjoyConnectNotifier() {

			@Override
			public void connectSuccess() {
				
				onTapjoyConnectSuccess();
			}

			@Override
			public void connectFail() {
				// The toast is only posted while the fragment still has an activity and is not
				// detached.
				if (getActivity() != null && !isDetached()) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getActivity(),R.string.error_show_banner, Toast.LENGTH_SHORT).show();
							
						}
					});
				}
				
			}
		});

	}
	
	private void onTapjoyConnectSuccess() {
		// Set User ID
		TapjoyConnect.getTapjoyConnectInstance().setUserID("" + TempData.getInstance().getMyProfile().getId());

		// Listen for Currency Responses from the server
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {

			@Override
			public void earnedTapPoints(int total) {

				// The total passed in is not used; the balance is refreshed through PurseActivity
				// instead.
				if (PurseBalans.this.getActivity() != null) {
					((PurseActivity)getActivity()).updateBalansData();
				}
			}
		});
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {

			@Override
			public void viewWillOpen(int viewType) {

			}

			@Override
			public void viewWillClose(int viewType) {

			}

			@Override
			public void viewDidOpen(int viewType) {

			}

			@Override
			public void viewDidClose(int viewType) {
				
				// When the offer wall closes, the balance is refreshed and the user is told the
				// change may take a moment.
				if (PurseBalans.this.getActivity() != null) {
					((PurseActivity)getActivity()).updateBalansData();
					Toast.makeText(getActivity(),R.string.wait_change_balance, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Enabled only after both notifiers are set, so the first offer-wall session already
		// reports earned points and closing.
		setEnabledView(freeBalansButton, true);
		

	}
	
	private void setEnabledView(final Button button, final boolean enabled) {
		if (getActivity() != null && !isDetached()) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
	
						button.setEnabled(enabled);
						
						// Enabled buttons use the purse blue text color and disabled ones the dark
						// text color.
						button.setTextColor(enabled ? getResources().getColor(R.color.purse_blue) : getResources().getColor(R.color.text_color_dark));
						
					}catch (Exception e) {
						
					}
					
				}
			});
		}
	}
	
	private void updateBalansData() {
		
		// With no profile in TempData the text view keeps its layout text.
		if (myProfile != null) {
			balansCoinCountTextView.setText(String.valueOf(myProfile.getScore()));
		}
		
	}
	@Override
	public void onResume() {
		
		super.onResume();
		
		// appResume is forwarded only once a Tapjoy instance exists; onStop forwards appPause
		// under the same check.
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().appResume();	
		}
		
	}
	
	

	@Override
	public void onStart() {
		
		
		super.onStart();
		
		((PurseActivity)getActivity()).updateBalansData();
	}

	@Override
	public void onStop() {
		
		
		super.onStop();
		
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().appPause();	
		}
		
	}

	/**
	 * The loop takes i = 5, 10, 15 and 20, stops at 25, and follows the single 1-coin entry.
	 */
	private List<CountCoinToMoney> getStubCountCoinToMoney() {
		
		List<CountCoinToMoney> list = new ArrayList<CountCoinToMoney>();
		
		CountCoinToMoney countCoinToMoney = new CountCoinToMoney();
		
		countCoinToMoney.setCoin(1);
		countCoinToMoney.setMoney(1);
		
		
		list.add(countCoinToMoney);
		
		for (int i = 5; i < 21; i = i + 5) {
			
			CountCoinToMoney countCoinToMoney2 = new CountCoinToMoney();
			
			countCoinToMoney2.setCoin(i);
			countCoinToMoney2.setMoney(i);
			
			list.add(countCoinToMoney2);
			
		}
		
		return list;
	}

	@Override
	public void onDestroyView() {
		
		((PurseActivity)getActivity()).removeOnPusheListener(this);
		// Unregistering here pairs with the registration in onCreateView, so the activity stops
		// calling back into a fragment without a view.
		super.onDestroyView();
	}

	@Override
	public void onPurseSuccess() {
		
		// The profile is reread before logging and redisplaying, so the shown score is the one
		// TempData holds after the purchase.
		myProfile = TempData.getInstance().getMyProfile();
		Log.i("BALANS : SCORE = ", "" + myProfile.getScore());
		updateBalansData();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == OFFERWALL_REQUEST_CODE) {
			
			Toast.makeText(getActivity(),R.string.wait_change_balance, Toast.LENGTH_SHORT).show();
		}
	}
	
}
