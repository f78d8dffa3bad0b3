package com.training.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps track of the bitmaps a screen makes, so that they can be released together when it
 * closes. A bitmap handed to alloc more than once (Bitmap.createBitmap may return its source) is
 * released only when it has been freed as many times.
 */
public class BitmapFactory {

	private final boolean recycle;
	private final Map<Bitmap, Integer> bitmaps = new IdentityHashMap<Bitmap, Integer>();

	/**
	 * @param recycle whether releasing a bitmap also recycles it, or only forgets it
	 */
	public BitmapFactory(boolean recycle) {
		this.recycle = recycle;
	}

	/**
	 * Tracks the bitmap and returns it; null is returned as it is.
	 */
	public synchronized Bitmap alloc(Bitmap bitmap) {
		if (bitmap != null) {
			Integer count = bitmaps.get(bitmap);
			bitmaps.put(bitmap, count == null ? 1 : count + 1);
		}
		return bitmap;
	}

	/**
	 * Releases one allocation of the bitmap. A bitmap that was never allocated here is left alone.
	 */
	public synchronized void free(Bitmap bitmap) {
		Integer count = bitmap == null ? null : bitmaps.get(bitmap);
		if (count == null) {
			return;
		}
		if (count > 1) {
			bitmaps.put(bitmap, count - 1);
		} else {
			bitmaps.remove(bitmap);
			release(bitmap);
		}
	}

	public synchronized void freeAll() {
		for (Bitmap bitmap : new ArrayList<Bitmap>(bitmaps.keySet())) {
			release(bitmap);
		}
		bitmaps.clear();
	}

	private void release(Bitmap bitmap) {
		if (recycle && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
