/*
 * Shows the user's VIP state on a purse screen: a numbered list of advantages, either a buy button
 * or a days-left label, and a switch for VIP messages. updateBalansData reads the profile cached
 * in the TempData singleton into myProfile and sets the views from it. The same refresh runs again
 * in onPurseSuccess, the listener callback that is registered with PurseActivity in onCreateView
 * and removed in onDestroyView. Buying goes through a confirm dialog when the score is at least 3,
 * then an async request whose response sets the views directly. With a lower score, the dialog can
 * switch the parent pager to its first page.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.training.PurseActivity;
import com.training.RootActivity;
import com.training.programs.R;
import com.training.tracker.data.Profile;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class PurseVIPStatus extends Fragment implements PurseActivity.OnPurseListener {


    private ListView    purseVipListView;
    private ArrayAdapter adapter;
    private Button      purseVipButton;
    private TextView    purseVipMessageTextView;
    private CompoundButton purseVipMessageSwitch;
    private TextView    purseVipStatusTextView;
    /**
     * Last profile read from TempData. While it is null, buyVip shows nothing and updateBalansData
     * leaves every view as the layout set it.
     */
    private Profile     myProfile;

    /**
     * Pay method sent with each purchase request; the success handler writes a fixed 7 into the
     * days label.
     */
    private static final String BUY_VIP_PAY_METHOD = "week";
    /**
     * The value JsonParser.parseBuyVip must return for a purchase to count as successful.
     */
    private static final String BUY_VIP_REQUEST_OK = "ok";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener registration on the next line is undone in onDestroyView, so the activity
        // reaches this fragment only while its views exist.
        View mView = inflater.inflate(R.layout.purse_vip_status, null);
        ((PurseActivity)getActivity()).addOnPusheListener(this);


        purseVipListView = (ListView) mView.findViewById(R.id.purseVipListView);
        purseVipButton = (Button) mView.findViewById(R.id.purseVipButton);
        purseVipMessageTextView = (TextView) mView.findViewById(R.id.purseVipMessageTextView);
        purseVipMessageSwitch = (CompoundButton) mView.findViewById(R.id.purseVipMessageSwitch);
        purseVipStatusTextView = (TextView) mView.findViewById(R.id.purseVipStatusTextView);

        // Must run after the views are found, because it writes to the switch, button and label.
        // It also sets the switch before the change listener below is attached, so the initial
        // state sends no request.
        updateBalansData();
        adapter = new ArrayAdapter( getActivity(),R.layout.purse_vip_status_item_fragment, getStubVipAdvantage());
        purseVipListView.setAdapter(adapter);

        purseVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buyVip decides from the myProfile already cached in this fragment, not from a
                // fresh TempData read.
                RootActivity.checkAndShowLoadPhotoDialog(getActivity());
                ((PurseActivity)getActivity()).updateBalansData();
                buyVip();
            }
        });

        purseVipMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RootActivity.checkAndShowLoadPhotoDialog(getActivity());

                // The request sends 1 when checked and 0 when not. updateBalansData also calls
                // setChecked, so a refresh that flips the value fires this listener and sends the
                // request again.
                purseVipMessageTextView.setEnabled(isChecked);
                AbstractAsyncRequestGet asynchRequestGet = new AbstractAsyncRequestGet();
                asynchRequestGet.execute( getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.SET_VIP_MSG, CodeRequestManager.setVipMsg(TempData.getInstance().getToken(),!isChecked?0:1));
            }
        });

        return mView;
    }


    /**
     * Whole days left until getVipFinish, rounding up only once at least a full day remains. For
     * 36 h left: (129600000 - 1) / 86400000 = 1, returned as 2. For 10 h or exactly 24 h the
     * quotient is 0, so this returns 0, as it does for a past end time. The end is a server time
     * read in the local zone, so the zone difference is added back, as Utility.generateTime does.
     */
    private long getDaysVip () {

        Calendar cal = GregorianCalendar.getInstance();

        cal.setTime(myProfile.getVipFinish());
        long differenceInMillis =   cal.getTime().getTime()- Calendar.getInstance().getTime().getTime()
                + TimeZone.getDefault().getRawOffset() - Utility.SERVER_TIMEZONE_OFFSET;
        differenceInMillis = differenceInMillis-1;
        return ( differenceInMillis/86400000 > 0 )? (differenceInMillis/86400000)+1: 0;

    }


    /**
     * Nothing changes when no profile is cached. A VIP whose getDaysVip result is 0 matches
     * neither branch, so the button and label keep their current visibility.
     */
    private void updateBalansData() {

        myProfile = TempData.getInstance().getMyProfile();
        if (myProfile!=null) {

                purseVipMessageSwitch.setChecked(myProfile.isVipMsg());

            if (myProfile.isVip()){
                if (getDaysVip()>0) {
                    purseVipButton.setVisibility(View.INVISIBLE);
                    purseVipStatusTextView.setVisibility(View.VISIBLE);
                    // Label is the status text, the day count and the day word, joined by spaces;
                    // 36 hours left gives 2.
                    purseVipStatusTextView.setText(getString(R.string.purse_vip_status_text) + " " + getDaysVip()+ " "+
                            getString(R.string.purse_vip_status_day_text));
                }
            }
            else{
                purseVipButton.setVisibility(View.VISIBLE);
                purseVipStatusTextView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Builds one of two dialogs from the cached score and shows it; with no profile cached no
     * dialog appears.
     */
    private void buyVip () {
        if (myProfile!=null) {
            AlertDialog.Builder alert =  new AlertDialog.Builder(getActivity());
            // A score of 3 or more offers the purchase; a score of 2 gets the error dialog
            // instead.
            if(myProfile.getScore()>=3) {

                alert.setMessage(getString(R.string.purse_vip_status_dialog_text));
                alert.setPositiveButton(getString(R.string.purse_vip_status_dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((PurseActivity)getActivity()).updateBalansData();
                        // The inner subclass is used so that its onPostExecute writes the result
                        // into this fragment's views.
                        AsychRequestGet asynchRequestGet = new AsychRequestGet();
                        asynchRequestGet.execute( getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.BUY_VIP, CodeRequestManager.buyVip(TempData.getInstance().getToken(),BUY_VIP_PAY_METHOD));

                    }
                });

                // Cancel only dismisses the dialog.
                alert.setNegativeButton(getString(R.string.purse_vip_status_dialog_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

            }
            else
            {
                alert.setMessage(getString(R.string.purse_vip_status_dialog_error_text));
                // getParentFragment must be a PurseFragment for the cast in this handler to
                // succeed.
                alert.setPositiveButton(getString(R.string.purse_users_alert_add_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((PurseFragment) PurseVIPStatus.this.getParentFragment()).getViewPager().setCurrentItem(0);
                    }
                });

                alert.setNegativeButton(getString(R.string.purse_users_alert_cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

            }

            alert.show();

        }
    }

    /**
     * Prefixes each string from the resource array with its 1-based position, so a three-entry
     * array yields items starting "1. ", "2. " and "3. ".
     */
    private List<String> getStubVipAdvantage() {

        String[] vipAdvantage = getResources().getStringArray(R.array.vip_advantage);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < vipAdvantage.length; i++) {
            list.add((i+1)+". "+vipAdvantage[i]);
        }
        return list;
    }

    /**
     * Unregisters before the views go away, so onPurseSuccess cannot reach views of a destroyed
     * layout.
     */
    @Override
    public void onDestroyView() {
        ((PurseActivity)getActivity()).removeOnPusheListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPurseSuccess() {
        // Re-reads the profile so that the views and later buyVip calls use the current score and
        // VIP end time.
        myProfile = TempData.getInstance().getMyProfile();
        Log.i("VIP : SCORE = ",myProfile.getScore()+"");
        updateBalansData() ;
    }


    /**
     * Handles the purchase response. A null response, or one that comes after the user left the
     * screen, leaves the views unchanged and skips the balance refresh. Any parsed value other
     * than "ok" shows the buy button again.
     */
    class AsychRequestGet extends AbstractAsyncRequestGet  {

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);

            if (html!=null && isAdded()) {
                 // On success the label shows a fixed 7 days and is not computed from myProfile.
                 if ( JsonParser.parseBuyVip(html)!=null &&  JsonParser.parseBuyVip(html).equals(BUY_VIP_REQUEST_OK)){
                     purseVipButton.setVisibility(View.INVISIBLE);
                     purseVipStatusTextView.setVisibility(View.VISIBLE);
                     purseVipStatusTextView.setText(getString(R.string.purse_vip_status_text) + " " + 7 + " " +
                             getString(R.string.purse_vip_status_day_text));
                 }
                 else{
                     purseVipButton.setVisibility(View.VISIBLE);
                     purseVipStatusTextView.setVisibility(View.INVISIBLE);
                 }
                ((PurseActivity)getActivity()).updateBalansData();
            }
        }
    }



}
