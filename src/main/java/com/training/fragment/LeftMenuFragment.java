/*
 * Builds the navigation drawer: five list entries, each paired in a map with the activity it
 * opens, plus four buttons that open further screens. Tapping an entry closes the drawer of the
 * host MenuActivity and starts the mapped activity, with special handling when the target is the
 * screen already shown. The fragment listens on the default EventBus only between onStart and
 * onStop, and redraws the list on a profile update. A separate handler given to the adapter shows
 * the profile's bonus details in a dialog.
 */
package com.training.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.training.ChatsActivity;
import com.training.IActivity;
import com.training.ManualActivity;
import com.training.MenuActivity;
import com.training.ProductsActivity;
import com.training.RootActivity;
import com.training.SettingsActivity;
import com.training.adapter.MenuAdapter;
import com.training.custom.view.MenuView;
import com.training.custom.view.MenuView.Model;
import com.training.event.EventBusEvent;
import com.training.event.SimpleEvent;
import com.training.model.app.BonusInformation;
import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ShowExercisesListActivity;
import com.training.utils.DialogUtil;
import com.training.utils.TempData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Filled by getMenuItem, so it is ready only after initControls has run; keys are the same
	 * Model objects put in the list, so the item at a position finds its activity.
	 */
	private Map<Model, Class<? extends Activity>> activities;
	private MenuAdapter adapter;
	private ListView menulistView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu, null);
		initControls(v);
		return v;
	}

	private void initControls(View v) {
		menulistView = (ListView) v.findViewById(R.id.menulistView);
		// getMenuItem runs here, before the item listener below can fire, and it also builds the
		// map that listener reads.
		adapter = new MenuAdapter(getActivity(), getMenuItem(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBonusInformation();
			}
		});
		menulistView.setAdapter(adapter);

		menulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Class<? extends Activity> activityClass = activities.get(adapter.getItem(position));
				((MenuActivity) getActivity()).closeDrawer();
				getView().requestFocus();
				Intent intent = new Intent(getActivity(), activityClass);
				// Tapping Main while RootActivity is already shown only sends it to its main
				// screen instead of starting another copy.
				if (activityClass.equals(getActivity().getClass())
						&& activityClass == RootActivity.class) {
					((RootActivity) getActivity()).moveToMainScreen();
					return;
				} else {
					if (activityClass == RootActivity.class) {
						// From any other screen, RootActivity's static flag is raised before the
						// start below.
						RootActivity.moveToMainScreen = true;
					}
					if (activityClass.equals(getActivity().getClass())
							&& activityClass == ChatsActivity.class) {
						// Tapping Messages on the chats screen itself finishes that screen and
						// then starts a new one, so the two do not stack.
						getActivity().finish();
					}
					if (activityClass.equals(SettingsActivity.class)) {
						// Settings is started through the fragment, so its result is delivered
						// back to this fragment with request code 1004.
						startActivityForResult(intent, 1004);
					} else {
						startActivity(intent);
					}
				}
				
			}
		});

		v.findViewById(R.id.articlesButton).setOnClickListener(this);
		v.findViewById(R.id.trackerButton).setOnClickListener(this);
		v.findViewById(R.id.journalButton).setOnClickListener(this);
		v.findViewById(R.id.timerButton).setOnClickListener(this);
	}
	
	protected void showBonusInformation() {
		BonusInformation info = TempData.getInstance().getMyProfile().getBonusInformation();
		if (info != null) {
			// A score, when present, goes on its own last line: conditions "A", description "B"
			// and score "5" give "A\nB\n5"; a null score gives "A\nB".
			String score = info.getScore() == null ? "" : "\n" + info.getScore();
			DialogUtil.showSmileContentDialog(getActivity(), null, info.getBonusConditions()
					+ "\n" + info.getBonusDescription() + score, info.getBonusImage());
		}
	}

	private List<Model> getMenuItem() {
		List<Model> menuItemList = new ArrayList<MenuView.Model>();
		activities = new HashMap<Model, Class<? extends Activity>>();

		Model profileItem = new Model(getString(R.string.left_memu_my_profile_item), R.drawable.progress_star);
		menuItemList.add(profileItem);
		activities.put(profileItem, IActivity.class);		
		
		Model homeItem = new Model(getString(R.string.left_memu_main_item), R.drawable.ic_action_menu_home);
		menuItemList.add(homeItem);
		activities.put(homeItem, RootActivity.class);

		Model messageItem = new Model(getString(R.string.left_memu_my_messages_item), R.drawable.ic_action_menu_messages);
		menuItemList.add(messageItem);
		activities.put(messageItem, ChatsActivity.class);

		Model productsItem = new Model(getString(R.string.left_memu_products_item), R.drawable.ic_action_menu_shop);
		menuItemList.add(productsItem);
		activities.put(productsItem, ProductsActivity.class);
		
		Model settingsItem = new Model(getString(R.string.left_memu_settings_item), R.drawable.ic_settings);
		menuItemList.add(settingsItem);
		activities.put(settingsItem, SettingsActivity.class);

		return menuItemList;
	}
	
	/**
	 * Only sets the flag on this row and redraws; no other row's flag is touched.
	 */
	public void selectItem(int selectedPosition){
		adapter.getItem(selectedPosition).setSelected(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each registration here is paired with the removal in onStop, so events reach the
		// fragment only while it is started.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	@EventBusEvent
	public void onEventMainThread(SimpleEvent event) {
		// Only PROFILE_UPDATE is acted on; every other event is ignored.
		switch (event) {
		case PROFILE_UPDATE:
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.articlesButton: {
			// The manual screen is the only one given a bundle, and it is empty; the others pass
			// null, so openScreen adds no extras.
			openScreen(ManualActivity.class, new Bundle());
			return;
		}
		case R.id.trackerButton:
			openScreen(ShowExercisesListActivity.class, null);
		   	break;
		case R.id.journalButton:
			openScreen(DnevnikTrenirovokActivity.class, null);
		   	break;
		case R.id.timerButton:
			openScreen(TimerMain.class, null);
            break;
		default:
			break;
		}
	}
	
	/**
	 * Starts through the host activity rather than the fragment, so no result comes back here.
	 */
	protected void openScreen(Class<? extends Activity> cls, Bundle args) {
		Intent intent = new Intent(getActivity(), cls);
		if (args != null) {
			intent.putExtras(args);
		}
		getActivity().startActivity(intent);
	}
}
