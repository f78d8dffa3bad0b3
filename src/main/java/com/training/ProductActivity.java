/*
 * Shows one product's detail screen. onCreate reads the product id from the launching intent,
 * hides the content behind a progress bar and starts a background fetch. When the fetch finishes,
 * its result replaces the model and is pushed through a shared observable. showContent then fills
 * the header views and builds the tabbed pager, handing the same observable to the adapter so its
 * pages can receive the detail. Favourite toggling and rating change the local model and views at
 * once while background tasks send the change. The Up button and the back key both navigate up
 * within the same task.
 */
package com.training;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.training.adapter.ProductPagerAdapter;
import com.training.model.app.ProductDetail;
import com.training.programs.R;
import com.training.task.AddToFavoritesTask;
import com.training.task.BaseServerTask;
import com.training.task.GetProductDetailTask;
import com.training.task.SendProductRatingTask;
import com.training.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends ActionBarActivity  {
	/**
	 * Default shop id when the intent carries no PARAM_SHOP_ID; it is passed on to the pager
	 * adapter unchanged.
	 */
	private static final long INVALID_SHOP_ID = -1;
	public static final String PARAM_PRODUCT_ID="productId";
	public static final String PARAM_SHOP_ID="shopId";
	private RatingBar ratingBar;
	private ProductDetail model;
	private TextView nameTextView;
	private TextView manufacturerTextView;
	private TextView priceTextView;
	private ImageView productImageView;
	private ImageView addToFavoritesImageView;
	private TextView weightTextView;
	private GetProductDetailTask getProductDetailTask;
	
	/**
	 * Built in the constructor, so it exists before onCreate and before any page can register with
	 * it.
	 */
	private ProductDetailObservable observable;
	
	public ProductActivity() {
		observable = new ProductDetailObservable();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_product);
		// The content stays hidden behind the progress bar until showContent runs, which happens
		// only from onFinish; on an error the progress bar goes and the error shows.
		this.findViewById(R.id.rootContent).setVisibility(View.GONE);
		this.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		
		model = new ProductDetail();
		// Only the id is filled in, and it is -1 if the extra is missing; this placeholder model
		// is replaced wholesale when the fetch finishes.
		model.setId(getIntent().getLongExtra(PARAM_PRODUCT_ID, -1));
		
		nameTextView = (TextView)findViewById(R.id.nameTextView);
		manufacturerTextView = (TextView)findViewById(R.id.manufacturerTextView);
		priceTextView = (TextView)findViewById(R.id.priceTextView);
		productImageView = (ImageView)findViewById(R.id.productImageView);
		addToFavoritesImageView = (ImageView) findViewById(R.id.addToFavoritesImageView);
		weightTextView = (TextView)findViewById(R.id.weightTextView);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		findViewById(R.id.ratingBarContainer).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRatingDialog();
			}
		});
		
		addToFavoritesImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addToFavorites();
			}
		});
		
		loadDetail();
	}
	
	protected void showContent() {
		getSupportActionBar().setTitle(model.getName());
		nameTextView.setText(model.getName());
		manufacturerTextView.setText(model.getManufacturerName());
		// Value and unit are joined with one space, so a value of 500 with type g shows "500 g".
		weightTextView.setText(model.getValue() + " " + model.getValueType());
		ratingBar.setRating(model.getRating());
		
		// A missing currency becomes an empty string, so the price pattern gets "" rather than
		// null.
		String currency = model.getCurrency() == null ? "" : model.getCurrency();
		// Only the minimum price decides whether a price is shown; INVISIBLE hides the view but
		// keeps its space in the layout.
		if (model.getMinPrice() != null) {
			priceTextView.setText(String.format(getString(R.string.product_price_pattern), model.getMinPrice(), model.getMaxPrice(), currency));
		}
		else
			priceTextView.setVisibility(View.INVISIBLE);
		
		TrainingApplication.loadImage(productImageView, model.getImageThumb(), null);
		addToFavoritesImageView.setImageResource(model.isMyLike() ? R.drawable.ic_favorites_added : R.drawable.ic_favorites_add);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(3);
		
		// The adapter learns whether a price exists and which shop, if any, the screen was opened
		// for.
		ProductPagerAdapter adapter = new ProductPagerAdapter(getSupportFragmentManager(), this, observable, model.getMinPrice() != null, getIntent().getLongExtra(PARAM_SHOP_ID, INVALID_SHOP_ID));
        // Besides notifying current observers, this stores the model so pages that register later
        // can fetch it through requestUpdate.
        observable.onProductDetailChange(model);
        pager.setAdapter(adapter);
        
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        
        this.findViewById(R.id.rootContent).setVisibility(View.VISIBLE);
		this.findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
	
	private void addToFavorites() {
		AddToFavoritesTask task = new AddToFavoritesTask(this, null);
		task.executeAsyncTask(new Long[]{model.getId()});
		// The flag flips right after the task starts, without waiting for the server's answer.
		model.setMyLike(!model.isMyLike());
		addToFavoritesImageView.setImageResource(model.isMyLike() ? R.drawable.ic_favorites_added : R.drawable.ic_favorites_add);
	}
	
	private void showRatingDialog() {
		DialogUtil.showRatingDialog(this, R.string.product_rating_dialog_header, model.getMyRating(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A which of 0 is treated as no choice and changes nothing; any other value is
				// used directly as the star rating.
				if (which != 0) {
					// Take the user's previous rating out of the average before applying the new one
					if (model.getMyRating() != 0)
					{
						float myOldRating = model.getMyRating();
						// Removes the old vote from the mean over the reduced count; ratings 4 and
						// 2 averaging 3 become 3 + (3 - 2) / 1 = 4 once the 2 is removed.
						model.setLikeCount(model.getLikeCount() - 1);
						if (model.getLikeCount() == 0)
							model.setRating(0);
						else
						{
							float rating = model.getRating();
							model.setRating(rating + (rating - myOldRating) / model.getLikeCount());
						}
					}
					
					model.setMyRating(which);
					model.setLikeCount(model.getLikeCount() + 1);
					// A zero rating takes the new vote as it is. Otherwise the vote joins the mean
					// over getLikeCount() votes, e.g. rating 4 over 2 votes and a vote of 1 give 3.
					float newRating = model.getRating() == 0 ? which : model.getRating() + (which - model.getRating()) / model.getLikeCount();
					model.setRating(newRating);
					ratingBar.setRating(newRating);
					
					SendProductRatingTask task = new SendProductRatingTask(ProductActivity.this, null);
					// The rating is widened to long so it can travel in the same Long array as the
					// product id.
					task.executeAsyncTask(new Long[]{model.getId(), (long)which});
				}
			}
		});
	}
	
	private void loadDetail() {
		getProductDetailTask = new GetProductDetailTask(this, new BaseServerTask.OnFinishListener<ProductDetail>() {
			
			@Override
			public void onError(Exception e) {
				// The content stays hidden here, so the screen is left empty apart from the toast.
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				Toast.makeText(ProductActivity.this, R.string.error_1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish(ProductDetail result) {
				// Both updateFullInformation and showContent notify the observable, so observers
				// registered by then receive this detail twice.
				model = result;
				updateFullInformation();
				showContent();
			}
		});
		getProductDetailTask.executeAsyncTask(new Long[]{model.getId()});
	}
	
	private void updateFullInformation() {
		observable.onProductDetailChange(model);
	}
	
	@Override
	public synchronized boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from stacking duplicate menu items.
		menu.clear();
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes through onBackPressed, so Up and back behave the same.
			onBackPressed();
			break;
		case R.id.action_favorites:
			Intent intent = new Intent(this, ProductsActivity.class);
			// The mode is passed as the enum's name string.
			intent.putExtra("mode", ProductsActivity.Mode.FAVORITES.name());
        	startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Analytics start and stop are paired with the activity's visible lifetime.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onBackPressed() {
	    // Instead of finishing this activity, this moves up to its parent activity.
	    NavUtils.navigateUpFromSameTask(this);
	}
	
	public interface ProductDetailObserver {
		void onProductDetailChange(ProductDetail detail);
	}
	
	/**
	 * Inner class, so each instance belongs to one activity; observers are called in registration
	 * order.
	 */
	public class ProductDetailObservable {
		private List<ProductDetailObserver> observers;
		private ProductDetail lastProductDetail;
		
		public ProductDetailObservable() {
			this.observers = new ArrayList<ProductDetailObserver>();
		}
		
		public void registerObserver(ProductDetailObserver observer) {
			// The list allows duplicates, so registering twice means being notified twice.
			observers.add(observer);
			
		}
		
		public void unregisterObserver(ProductDetailObserver observer) {
			// List.remove drops only the first matching entry.
			observers.remove(observer);
		}
		
		public void unregisterAll() {
			observers.clear();
		}
		
		public void onProductDetailChange(ProductDetail detail) {
			for (ProductDetailObserver observer : observers)
				observer.onProductDetailChange(detail);
			// Stored after the loop, so requestUpdate replays the most recent detail.
			lastProductDetail = detail;
		}
		
		public void requestUpdate() {
			// Does nothing until the first detail has been published.
			if (lastProductDetail != null)
				onProductDetailChange(lastProductDetail);
		}
	}
}
