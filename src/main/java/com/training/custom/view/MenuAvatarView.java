/*
 * Menu item that adds the signed-in user's avatar and a bonus progress indicator to MenuView.
 * setModel reads the stored profile: no profile, or a bonus that is absent or not to be shown,
 * hides the bonus views. Otherwise it loads the profile photo, sets the inherited menuIcon's level
 * from the bonus percent and shows the description.
 */
package com.training.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.training.TrainingApplication;
import com.training.model.app.BonusInformation;
import com.training.programs.R;
import com.training.utils.TempData;

public class MenuAvatarView extends MenuView {

	public MenuAvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuAvatarView(Context context) {
		super(context);
	}

	protected ImageView mAvatarImageView;
	protected TextView mBonusDescriptionTextView;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// These views are looked up after inflation; setModel relies on them being set.
		mAvatarImageView = (ImageView) findViewById(R.id.avatarImageView);
		mBonusDescriptionTextView = (TextView) findViewById(R.id.bonusDescriptionTextView);
	}
	
	@Override
	public void setModel(MenuView.Model model) {
		super.setModel(model);
		
		// Without a profile the avatar image is not loaded, and only the bonus views are hidden.
		if(TempData.getInstance().getMyProfile() == null){
			hideBonusInformation();
		}else{
			TrainingApplication.loadImage(mAvatarImageView, 
					TempData.getInstance().getMyProfile().getPhoto(), 
					null);
		
			BonusInformation bonus = TempData.getInstance().getMyProfile().getBonusInformation();
			
			if(bonus == null || !bonus.isShow()){
				hideBonusInformation();
			}else{
				// The percent becomes a drawable level, so a level-list or clip drawable can draw
				// the progress.
				menuIcon.setImageLevel(getLevelByPercent(bonus.getProgress()));
				mBonusDescriptionTextView.setText(bonus.getBonusDescription());
				menuIcon.setVisibility(View.VISIBLE);
				mBonusDescriptionTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * setModel shows these views again once a bonus is to be shown.
	 */
	protected void hideBonusInformation(){
		menuIcon.setVisibility(View.GONE);
		mBonusDescriptionTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Drawable levels for 0% and 100%, inside the 0–10000 range Drawable levels use.
	 */
	private static final int EMPTY_LEVEL = 1110;
	private static final int FULL_LEVEL = 8880;
	
	protected int getLevelByPercent(int percent){
		// Maps a percent linearly onto EMPTY_LEVEL..FULL_LEVEL with integer division: 0 gives
		// 1110, 50 gives 50*7770/100+1110 = 4995, 100 gives 8880.
		return (percent * (FULL_LEVEL - EMPTY_LEVEL))/100 + EMPTY_LEVEL;
	}
	
}
