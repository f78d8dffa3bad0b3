package com.training;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.training.fragment.LeftMenuFragment;
import com.training.programs.R;

/**
 * Base of the signed-in screens: a side drawer holding LeftMenuFragment, opened by the action
 * bar's home button or by a swipe from the start edge. Subclasses call setContentView(int) after
 * super.onCreate, and their layout is placed beside the drawer.
 *
 * It does not extend FullscreenAdvertActivity: that class declares onCreate public, and the
 * subclasses here override onCreate as protected.
 */
public class MenuActivity extends ActionBarActivity {

	private DrawerLayout mDrawerLayout;
	private ViewGroup mContentFrame;
	private ActionBarDrawerToggle mDrawerToggle;
	private LeftMenuFragment mMenuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The drawer layout is the real content view; this class's setContentView only fills its
		// content frame.
		super.setContentView(R.layout.activity_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mContentFrame = (ViewGroup) findViewById(R.id.menu_content_frame);
		// Declared in the layout, so its list exists once the layout is inflated and
		// selectItemInMenu works straight from a subclass's onCreate.
		mMenuFragment = (LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_menu_fragment);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.menu_drawer_open,
				R.string.menu_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// onCreateOptionsMenu hides the screen's own items while the menu is open.
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Puts the subclass's layout into the content frame instead of replacing the drawer. Calling it
	 * again replaces the previous layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		mContentFrame.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mContentFrame, true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Draws the menu icon in the state of the drawer restored by DrawerLayout.
		mDrawerToggle.syncState();
	}

	/**
	 * Subclasses inflate their items first and then call this.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isDrawerOpen()) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button only while the drawer is enabled.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (isDrawerOpen()) {
			closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Marks the row of this screen in the side menu: 0 profile, 1 home, 2 messages, 3 products,
	 * 4 settings.
	 */
	public void selectItemInMenu(int position) {
		if (mMenuFragment != null) {
			mMenuFragment.selectItem(position);
		}
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	protected boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}

	/**
	 * A disabled drawer is closed and locked, and the home button no longer opens it (used while a
	 * screen puts its own view in the action bar).
	 */
	public void setDrawerEnabled(boolean enabled) {
		// LOCK_MODE_LOCKED_CLOSED also closes an open drawer.
		mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
				: DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerToggle.setDrawerIndicatorEnabled(enabled);
	}
}
