/*
 * Image view that sets its own square size when measured: 250×250 px by default, a multiple of a
 * fifth of the display width when a value is set, or as wide as its measured width when dynamic.
 */
package com.training.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.ImageView;

public class MyCustomImageView extends ImageView {
	private boolean isDinamic = false;
	private int value = 0;
	private int width = 0;

	public MyCustomImageView(Context context) {
		super(context);
	}

	public MyCustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(boolean dinamic) {
		isDinamic = dinamic;
	}

	/**
	 * Stores the display width now; later size changes do not update it.
	 */
	public void setValue(Display d, int v) {
		width = d.getWidth();
		value = v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = getMeasuredWidth();
		// Not dynamic with value 0 is a fixed 250 px square.
		if (isDinamic == false && value == 0) {
			setMeasuredDimension(250, 250);
		} else if (isDinamic == false && value > 0) {
			// E.g. display width 1080 and value 2: (1080/5)*2 = 432 px square.
			int side = (width / 5) * value;
			setMeasuredDimension(side, side);
		} else {
			// Dynamic mode, or a negative value, makes a square from the width the parent
			// measured.
			setMeasuredDimension(w, w);
		}

	}
}
