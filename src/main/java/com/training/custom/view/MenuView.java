package com.training.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.training.programs.R;

/**
 * Row of the left menu: the item's icon (menuIcon) and title (menuTitle). A selected item puts
 * the row in the activated state (a ListView resets the selected state of its rows); a row whose
 * layout gives it no background is then tinted.
 */
public class MenuView extends LinearLayout implements AdjustableModelView<MenuView.Model> {

	/**
	 * One menu item. Items are compared by identity (the left menu uses them as map keys).
	 */
	public static class Model {
		private String title;
		private int iconRes;
		private boolean selected;

		public Model(String title, int iconRes) {
			this.title = title;
			this.iconRes = iconRes;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Drawable resource of the icon, 0 for none.
		 */
		public int getIconRes() {
			return iconRes;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	private static final int SELECTED_BACKGROUND_COLOR = 0x3333B5E5;

	private Model model;

	protected ImageView menuIcon;
	protected TextView menuTitle;

	public MenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		menuIcon = (ImageView) findViewById(R.id.menuIcon);
		menuTitle = (TextView) findViewById(R.id.menuTitle);

		if (getBackground() == null) {
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_activated },
					new ColorDrawable(SELECTED_BACKGROUND_COLOR));
			setBackground(background);
		}
	}

	@Override
	public Model getModel() {
		return model;
	}

	/**
	 * Also called on recycled rows, so every part of the row is set again from the model.
	 */
	@Override
	public void setModel(Model model) {
		this.model = model;

		if (menuTitle != null) {
			menuTitle.setText(model.getTitle());
		}
		if (menuIcon != null) {
			// setImageResource(0) clears the icon.
			menuIcon.setImageResource(model.getIconRes());
		}
		setActivated(model.isSelected());
	}

	public ImageView getMenuIcon() {
		return menuIcon;
	}
}
