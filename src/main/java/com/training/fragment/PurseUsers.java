/*
 * Purse tab where the user types a message and sends it as a paid request, then sees whether it
 * was accepted. The send button refreshes the balance, hides the keyboard and checks the text:
 * empty text is ignored and text over 100 characters shows a length warning instead of sending. A
 * score below 1 opens a dialog that can switch the parent PurseFragment's pager to the balance
 * tab; otherwise the text goes out with the session token and a fixed type string. The response is
 * parsed and shown in a dialog, after which the activity is asked to refresh the balance, and
 * onPurseSuccess rereads the profile from TempData.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.training.PurseActivity;
import com.training.RootActivity;
import com.training.programs.R;
import com.training.tracker.data.Profile;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

public class PurseUsers extends Fragment implements PurseActivity.OnPurseListener {
	
	/**
	 * Sent as the type parameter of every request this tab makes.
	 */
	private static final String TYPE_TAPE = "big";
	/**
	 * The parsed response is compared with this value to choose between the success and error
	 * messages.
	 */
	private static final String ADD_MORD_REQUEST_OK = "ok";
	
	private TextView purseUsersCountCoinTextView;
	private TextView purseUsersSymbolCountTextView;
	private EditText purseUsersEditText;
	private Button   purseUsersButton;
	private Profile myProfile;
	
	
	
	public static PurseUsers newInstance() {
		return new PurseUsers();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.purse_users, null);
		
		((PurseActivity)getActivity()).addOnPusheListener(this);
		
		purseUsersCountCoinTextView = (TextView)view.findViewById(R.id.purseUsersCountCoinTextView);
		purseUsersSymbolCountTextView = (TextView)view.findViewById(R.id.purseUsersSymbolCountTextView);
		purseUsersEditText = (EditText)view.findViewById(R.id.purseUsersEditText);
		purseUsersButton = (Button)view.findViewById(R.id.purseUsersButton);
		
		// The cost shown comes from getStubCostMessage, so it always reads 0.
		purseUsersCountCoinTextView.setText(String.valueOf(getStubCostMessage()));
		// The length warning stays hidden until a send is tried with more than 100 characters.
		purseUsersSymbolCountTextView.setVisibility(View.INVISIBLE);
		updateBalansData();
		purseUsersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				RootActivity.checkAndShowLoadPhotoDialog(getActivity());
				((PurseActivity)getActivity()).updateBalansData();
				
				//ACTION: HIDE KEYBOARD
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
				// For example, 101 characters shows the warning and sends nothing, while exactly
				// 100 passes on to the balance check.
				if (purseUsersEditText.getText().length() != 0)  {
					if (purseUsersEditText.getText().length() > 100) {
						purseUsersSymbolCountTextView.setVisibility(View.VISIBLE);
					}
					else {
						//ACTION: ERROR TEST
						purseUsersSymbolCountTextView.setVisibility(View.INVISIBLE);
						//ACTION: ERROR BALANS
						
						if (myProfile != null && myProfile.getScore() < 1) {
							errorBalans();
						}
						else {
							
							addMord();
						}
					}
				}
			}
		});
		
		return view;
	}

	
	private void updateBalansData() {
		
		// Only rereads the profile; unlike the balance tab, nothing on screen is updated here.
		myProfile = TempData.getInstance().getMyProfile();
		
	}
	
	private void addMord() {
		// The editable text is turned into a String by concatenation before it is put into the
		// request.
		new AsychRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.ADD_MORD, CodeRequestManager.addMord(TempData.getInstance().getToken(), purseUsersEditText.getText() + "", TYPE_TAPE));
		
	}
	
	private int getStubCostMessage() {
		
		return 0;
	}
	
	private void errorBalans() {
		
		// The positive button casts the parent to PurseFragment, so this dialog assumes the tab is
		// hosted there, and switches it to page 0, the balance tab.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(getString(R.string.purse_users_balans_error_alert_text));

		alert.setPositiveButton(getString(R.string.purse_users_alert_add_button), new DialogInterface.OnClickListener() {
		 
		public void onClick(DialogInterface dialog, int whichButton) {
			
			((PurseFragment)getParentFragment()).getViewPager().setCurrentItem(0);
			
			}
		});

		alert.setNegativeButton(getString(R.string.purse_users_alert_cancel_button), new DialogInterface.OnClickListener() {
		// The cancel button only closes the dialog.
		public void onClick(DialogInterface dialog, int whichButton) {
			
		  }
		});

		alert.show();
		
	}
	
	@Override
	public void onDestroyView() {
		
		((PurseActivity)getActivity()).removeOnPusheListener(this);
		super.onDestroyView();
		
	}
	
	class AsychRequestGet extends AbstractAsyncRequestGet {
		
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			
			// A null result, or one that comes after the user left the screen, shows no dialog and
			// does not refresh the balance.
			if (result != null && isAdded()) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(PurseUsers.this.getActivity());
				
					// The response is parsed twice, once for the null check and once for the
					// comparison; any result other than the ok value counts as an error.
					if (JsonParser.parseAddMord(result) != null && JsonParser.parseAddMord(result).equals(ADD_MORD_REQUEST_OK)) {
						alert.setMessage(getString(R.string.purse_users_add_mord_ok_text));
					}
					else {
						alert.setMessage(getString(R.string.purse_users_add_mord_error_text));
					}
				// The dialog is shown before the balance refresh is requested.
				alert.show();
				
				((PurseActivity)PurseUsers.this.getActivity()).updateBalansData();
			}
		}
	}
	
	@Override
	public void onPurseSuccess() {
		// The profile is reread here and again by updateBalansData, so the field ends up holding
		// the current TempData profile.
		myProfile = TempData.getInstance().getMyProfile();
		Log.i("USERS : SCORE = ", "" + myProfile.getScore());
		updateBalansData();
	}
	

	
}
