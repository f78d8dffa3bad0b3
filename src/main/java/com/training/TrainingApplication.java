/*
 * Sets up process-wide services when the application starts: it keeps a static instance and
 * context, configures the shared image loader with its caches, timeouts and default display
 * options, and creates the push manager. The push listener stores the registration id and forwards
 * incoming messages to a single replaceable message listener. The static image helpers use the
 * loader and options set here, so they depend on onCreate having run.
 */
package com.training;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.training.programs.PushListener;
import com.training.programs.PushNotificationManager;
import com.training.programs.R;
import com.training.tracker.app.WorkoutTrackerApp;
import com.training.utils.MD5FileNameGenerator;
import com.training.utils.NewMessageListener;

public class TrainingApplication extends WorkoutTrackerApp {

	private static TrainingApplication trainingApplication;

	/**
	 * Casts the stored application context; this and getInstance return null before onCreate.
	 */
	public static TrainingApplication getApplication() {
		return (TrainingApplication) ctx;
	}

	public static TrainingApplication getInstance() {
		return trainingApplication;
	}

	private NewMessageListener messageListener;
	private PushNotificationManager pushManager;
	private String pushRegisterID;
	private static Context ctx;

	@Override
	public void onCreate() {
		super.onCreate();
		trainingApplication = this;
		ctx = getApplicationContext();

		// Five loader threads below normal priority, a 2 MB frequency-limited memory cache, an
		// unbounded disk cache in the app's own cache folder with MD5-generated file names, and
		// LIFO order so the newest request is served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
				.diskCache(
						new UnlimitedDiskCache(StorageUtils
								.getOwnCacheDirectory(getApplicationContext(),
										"GymTraining/Cache"), null,
								new MD5FileNameGenerator()))
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext(), 5 * 1000, 20 * 1000)) // connectTimeout - 5 s, readTimeout 20 s
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// Defaults for every helper: clear the view first, cache in memory and on disk, decode as
		// RGB_565 (2 bytes per pixel), and show the no-photo drawable for an empty URI and while
		// loading.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.nophoto_man)
				.showStubImage(R.drawable.nophoto_man)
				.build();

		pushManager = new PushNotificationManager(getApplicationContext(),
				new PushListener() {
					@Override
					public void onUnregistered(String registrationId) {
						// Registration id is null until registration succeeds and again after
						// unregistering.
						pushRegisterID = null;
					}

					@Override
					public void onRegistered(String registrationId) {
						pushRegisterID = registrationId;
					}

					@Override
					public void onMessage(Intent intent) {
						// Only one listener is held at a time; messages arriving while none is set
						// are dropped.
						if (messageListener != null)
							messageListener.onNewMessage(intent);
					}

					@Override
					public void onError(String errorId) {
						Log.e("push error", "" + errorId);
						Toast.makeText(getApplicationContext(),
								"Push onError " + errorId, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	public NewMessageListener getMessageListener() {
		return messageListener;
	}

	public void setMessageListener(NewMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public PushNotificationManager getPushManager() {
		return pushManager;
	}

	public String getpushRegisterID() {
		return pushRegisterID;

	}

	/**
	 * Set in onCreate; the static helpers throw NullPointerException if called before it.
	 */
	static ImageLoader imageLoader;
	static DisplayImageOptions options;

	public interface OnLoadCompleteInterface {
		public void OnLoadComplete();
	}

	/**
	 * Skips null, empty and the literal text "null" in any case, and then the callback is never
	 * called. Otherwise the callback runs on failure, cancel or completion, and on completion
	 * before the bitmap is set.
	 */
	public static void loadImage(final ImageView imageView, String url,
			final OnLoadCompleteInterface onLoadCompleteInterface) {
		if (url != null && !url.equalsIgnoreCase("null") && !url.isEmpty()) {
			imageLoader.displayImage(url, imageView, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							if (onLoadCompleteInterface != null)
								onLoadCompleteInterface.OnLoadComplete();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (onLoadCompleteInterface != null)
								onLoadCompleteInterface.OnLoadComplete();
							imageView.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							if (onLoadCompleteInterface != null)
								onLoadCompleteInterface.OnLoadComplete();
						}
					});
		}

	}

	/**
	 * Loads without binding to a view, decoding toward width by height, and sets the bitmap by
	 * hand on completion; the same URL rules and callback order as loadImage apply.
	 */
	public static void loadScaledImage(final ImageView imageView, String url,
			final OnLoadCompleteInterface onLoadCompleteInterface, int width,
			int height) {
		if (url != null && !url.equalsIgnoreCase("null") && !url.isEmpty()) {
			imageLoader.loadImage(url, new ImageSize(
					width, height), options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (onLoadCompleteInterface != null)
						onLoadCompleteInterface.OnLoadComplete();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (onLoadCompleteInterface != null)
						onLoadCompleteInterface.OnLoadComplete();
					imageView.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (onLoadCompleteInterface != null)
						onLoadCompleteInterface.OnLoadComplete();
				}
			});
		}

	}

	/**
	 * Thumbnails target 300 by 300; avatars below target 50 by 50.
	 */
	public static void loadPhotoThumbImage(final ImageView imageView,
			String url, final OnLoadCompleteInterface onLoadCompleteInterface) {
		loadScaledImage(imageView, url, onLoadCompleteInterface, 300, 300);
	}

	public static void loadAvatarThumbImage(final ImageView imageView,
			String url, final OnLoadCompleteInterface onLoadCompleteInterface) {
		loadScaledImage(imageView, url, onLoadCompleteInterface, 50, 50);
	}

}
