/*
 * Lets the user fill four fixed photo slots, rotate each photo, and send them as a before/after
 * gallery. Each slot's image view records its index in the static item field and then opens the
 * one shared picker dialog. A photo arriving through onPhotoSelected is stored at that index and
 * shown. getImages and isEnabledSendButton both read the same bitmaps array and skip empty slots,
 * and onDestroy recycles every bitmap the array still holds.
 */
package com.training;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.training.programs.R;

import java.util.LinkedList;
import java.util.List;

public class AddBeforeAfterPhotoActivity extends SendAndSharePhotoActivity {
	/**
	 * Index of the slot whose picker was opened last; it is set before dialog.show() so
	 * onPhotoSelected knows where the chosen bitmap belongs. Because it is static, every instance
	 * of the activity shares it.
	 */
	private static int item = 0;
	/**
	 * Index i in this array and the next two refers to the same on-screen slot; a null bitmap
	 * means the slot is empty.
	 */
	private Bitmap[] bitmaps = new Bitmap[4];
	private View[] textViews = new TextView[4];
	private ImageView[] imageViews = new ImageView[4];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_photo_before_after);
		initView();
		
	}
	@Override
	protected void initView() {
		super.initView();
		// The four slots build no dialogs of their own and all reuse this one; only the value of
		// item tells them apart.
		final AlertDialog dialog = imagePisckerBuilder.create();
		textViews[0] = findViewById(R.id.infoTextView0);
		textViews[1] = findViewById(R.id.infoTextView1);
		textViews[2] = findViewById(R.id.infoTextView2);
		textViews[3] = findViewById(R.id.infoTextView3);
		imageViews[0] = (ImageView) findViewById(R.id.sendImageView0);
		imageViews[1]= (ImageView) findViewById(R.id.sendImageView1);
		imageViews[2] = (ImageView) findViewById(R.id.sendImageView2);
		imageViews[3]= (ImageView) findViewById(R.id.sendImageView3);
		
		findViewById(R.id.sendImageView0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item = 0;
				dialog.show();
			}
		});
		findViewById(R.id.sendImageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item = 1;
				dialog.show();
			}
		});
		findViewById(R.id.sendImageView2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item = 2;
				dialog.show();
			}
		});
		findViewById(R.id.sendImageView3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item = 3;
				dialog.show();
			}
		});
		// Each rotation listener is fixed to its slot index, so each button has its own enabled
		// flag.
		findViewById(R.id.rotationImageButton0).setOnClickListener(new RotationListener(0));
		findViewById(R.id.rotationImageButton1).setOnClickListener(new RotationListener(1));
		findViewById(R.id.rotationImageButton2).setOnClickListener(new RotationListener(2));
		findViewById(R.id.rotationImageButton3).setOnClickListener(new RotationListener(3));
	}
	@Override
	protected void onPhotoSelected(Bitmap bitmap) {
		bitmaps[item] = bitmap;
		// INVISIBLE hides the info text but keeps its layout space, so the image shows in its
		// place without shifting the layout.
		textViews[item].setVisibility(View.INVISIBLE);
		imageViews[item].setImageBitmap(bitmap);
	}
	@Override
	protected List<Bitmap> getImages() {
		// Photos keep slot order with the gaps removed: photos in slots 0 and 2 give a two-item
		// list.
		List<Bitmap> images = new LinkedList<Bitmap>();
		for(Bitmap bmp :bitmaps) {
			if(bmp != null) {
				images.add(bmp);
			}
		}
		return images;
	}
	@Override
	protected String getTypeGallery() {
		return "before_after_galery";
	}
	@Override
	protected boolean isEnabledSendButton() {
		int selectCount = 0;
		for(Bitmap bmp :bitmaps) {
			if(bmp != null) {
				selectCount++;
			}
		}
		// Sending needs at least two photos; slots 1 and 3 filled give a count of 2 and enable it,
		// while a single photo does not.
		return selectCount >= 2;
	}
	@Override
	protected void onDestroy() {
		for(Bitmap bmp :bitmaps) {
			if(bmp != null) {
				bmp.recycle();
			}
		}
		super.onDestroy();
	}
	
	private class RotationListener implements View.OnClickListener {
		/**
		 * This field hides the outer static item: it is the fixed slot this button rotates, not
		 * the slot picked last.
		 */
		private int item;
		private boolean enabled = true;
		public RotationListener(int item) {
			this.item = item;
		}
		@Override
		public void onClick(final View v) {
			// Clicks on an empty slot, or while a rotation is running, do nothing; enabled keeps a
			// second rotation of this slot from starting until the first one ends.
			if(bitmaps[item] != null && enabled) {
				enabled = false;
				v.setBackgroundResource(R.drawable.rotation_background_circle_process);
				// The 90-degree rotation runs off the UI thread and writes its result back into
				// bitmaps. Updating the view and turning enabled back on happen only on the UI
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap oldBitmap = bitmaps[item];
						bitmaps[item] = rotateBitmap(oldBitmap, 90.0f);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageViews[item].setImageBitmap(bitmaps[item]);
								v.setBackgroundResource(R.drawable.rotation_background_circle);
								enabled = true;
							}
						});
					}
				}).start();
			}
		}
	}
	
}
