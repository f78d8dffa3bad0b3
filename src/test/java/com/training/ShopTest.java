/*
 * Tests the shop screens under Robolectric against a seeded StubServer. It covers the products
 * grid with paging, search, filters and favourites, and a product's details, rating, prices and
 * comments tabs. It also covers a shop's page with calls and call-back requests. The @Before
 * method starts each test signed in and keeps the server and home screen in fields. Program.settle
 * runs between actions and reads. The private helpers at the end open screens, fill the latest
 * AlertDialog, and read text, ratings and drawables from views.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.training.fragment.ProductCommentFragment;
import com.training.fragment.ProductPriceFragment;
import com.training.programs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** The shop: the catalogue, a product and its tabs, a shop, signed in as Anna. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Both fields are set fresh for each test by signIn. server also seeds ratings and comments,
	 * and records calls and call-backs.
	 */
	private StubServer server;
	private RootActivity home;

	@Before
	public void signIn() {
		server = Program.server();
		home = Program.signIn("anna@example.org", "anna123");
	}

	@Test
	public void catalogueHasPagesSearchFiltersAndFavourites() {
		((ListView) home.findViewById(R.id.menulistView)).performItemClick(null, 3, 3);
		// The menu item at position 3 opened ProductsActivity.
		ProductsActivity products = Program.next(home);
		RecyclerView grid = (RecyclerView) products.findViewById(R.id.recyclerView);
		Program.settle();
		// The first page lists four products. Scrolling to the end loads a fifth, and a second
		// scroll keeps five, so no page is listed twice.
		assertEquals(4, grid.getAdapter().getItemCount());
		assertEquals(5, scrolledToEnd(grid));
		assertEquals(5, scrolledToEnd(grid));
		grid.scrollToPosition(0);
		Program.settle();
		// The first product is made a favourite before favourites mode is opened from the menu.
		grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addToFavoritesImageView).performClick();
		shadowOf(products).clickMenuItem(R.id.action_favorites);
		ProductsActivity favourites = Program.next(products);
		RecyclerView liked = (RecyclerView) favourites.findViewById(R.id.recyclerView);
		Program.settle();
		assertEquals("Favorites", favourites.getSupportActionBar().getTitle());
		assertEquals("Gold Whey 2 lb", text(liked.getChildAt(0), R.id.nameTextView));
		// Removing the favourite from that list empties it. A new favourites screen opened from
		// its own intent also finds none, so the removal outlived the screen.
		liked.getChildAt(0).findViewById(R.id.addToFavoritesImageView).performClick();
		Program.settle();
		assertEquals(0, liked.getAdapter().getItemCount());
		Program.settle();
		Intent favouritesMode = new Intent().putExtra(ProductsActivity.PARAM_MODE, ProductsActivity.Mode.FAVORITES.name());
		RecyclerView again = (RecyclerView) Program.open(ProductsActivity.class, favouritesMode).findViewById(R.id.recyclerView);
		Program.settle();
		assertEquals(0, again.getAdapter().getItemCount());

		// A new search starts again from the first page: scrolling on does not list a page twice.
		SearchView search = find(products.getWindow().getDecorView(), SearchView.class);
		// setIconified(false) expands the search view, and true as setQuery's second argument
		// submits the query.
		search.setIconified(false);
		search.setQuery("e", true);
		Program.settle();
		assertEquals(4, grid.getAdapter().getItemCount());
		assertEquals(5, scrolledToEnd(grid));

		search.setIconified(false);
		assertEquals(View.VISIBLE, products.findViewById(R.id.filterContainer).getVisibility());
		select(products, R.id.manufacturerSpinner, "PureWhey");
		select(products, R.id.categorySpinner, "Sports nutrition");
		select(products, R.id.categoryKindSpinner, "Protein");
		select(products, R.id.categoryTypeSpinner, "Whey");
		select(products, R.id.minPriceSpinner, "70");
		// the filters alone apply: the keyboard's search key with the field empty
		TextView field = (TextView) search.findViewById(R.id.search_src_text);
		field.setText("");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Program.settle();
		assertEquals(View.GONE, products.findViewById(R.id.filterContainer).getVisibility());
		assertEquals(1, grid.getAdapter().getItemCount());
		assertEquals("Whey Isolate 5 lb", text(grid.getChildAt(0), R.id.nameTextView));

		search.setIconified(false);
		search.setQuery("Whey & casein", true); // the whole text is the keyword
		Program.settle();
		assertEquals(0, grid.getAdapter().getItemCount());
		search.setIconified(false);
		search.setQuery("nothing like this", true);
		Program.settle();
		assertEquals(View.VISIBLE, products.findViewById(R.id.emptyResultTextView).getVisibility());

		// The first back closes the filter panel. The second clears the search and filters,
		// returning the spinners to 0 and showing four products. Only the third back finishes the
		// screen.
		products.onBackPressed();
		assertEquals(View.GONE, products.findViewById(R.id.filterContainer).getVisibility());
		products.onBackPressed();
		Program.settle();
		assertEquals(0, ((Spinner) products.findViewById(R.id.manufacturerSpinner)).getSelectedItemPosition());
		assertEquals(4, grid.getAdapter().getItemCount());
		products.onBackPressed();
		assertTrue(products.isFinishing());
	}

	@Test
	public void productShowsDetailsTakesARatingAndAFavourite() {
		// Two earlier votes, of 2 and 4, give a starting rating of 3.
		server.rateProduct(2, 1, 2);
		server.rateProduct(3, 1, 4);
		ProductActivity product = openProduct(1);
		assertEquals("Gold Whey 2 lb", text(product.getWindow().getDecorView(), R.id.nameTextView));
		assertEquals("PureWhey", text(product.getWindow().getDecorView(), R.id.manufacturerTextView));
		assertEquals("908 g", text(product.getWindow().getDecorView(), R.id.weightTextView));
		// In the pattern each dot matches any character and the final space is optional, so the
		// text between the two prices is not fixed.
		assertTrue(text(product.getWindow().getDecorView(), R.id.priceTextView).matches("35.50 . 39.90 ?"));
		assertEquals(3f, rating(product), 0);

		// A vote joins the mean the server keeps (2, 4 and 5), a changed vote replaces the old one (2, 4 and 1).
		rate(product, 5);
		assertEquals(3.5f, rating(product), 0);
		// A fresh product screen shows the same value, so the vote was stored and not only drawn.
		assertEquals(3.5f, rating(openProduct(1)), 0);
		rate(product, 1);
		assertEquals(2.5f, rating(product), 0);
		assertEquals(2.5f, rating(openProduct(1)), 0);

		product.findViewById(R.id.addToFavoritesImageView).performClick();
		Program.settle();
		// A freshly opened screen shows the added icon, so the favourite outlives the screen that
		// set it.
		assertEquals(R.drawable.ic_favorites_added, drawable(openProduct(1).findViewById(R.id.addToFavoritesImageView)));
		shadowOf(product).clickMenuItem(R.id.action_favorites);
		ProductsActivity favourites = Program.next(product);
		Program.settle();
		assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

		WebView review = (WebView) product.findViewById(R.id.reviewTextView);
		assertTrue(shadowOf(review).getLastLoadDataWithBaseURL().data.contains("Fast digesting whey protein"));
		// ProductsActivity is the parent activity declared for ProductActivity.
		assertEquals(ProductsActivity.class.getName(), NavUtils.getParentActivityName(product));
		product.onBackPressed();
	}

	@Test
	public void pricesTabOpensOfferCallsAndAsksForACallBack() {
		ProductActivity product = openProduct(1);
		ListView shops = (ListView) tab(product, ProductPriceFragment.class).findViewById(R.id.listView);
		// Two shops are listed, counting rows without footers.
		assertEquals(2, shops.getCount() - shops.getFooterViewsCount());
		View row = shops.getChildAt(0);
		assertEquals("Big Gains", text(row, R.id.nameTextView));
		// A tap on a row opens its action panel and a second tap closes it.
		row.performClick();
		Program.settle();
		assertEquals(View.VISIBLE, shops.getChildAt(0).findViewById(R.id.actionPanelView).getVisibility());
		shops.getChildAt(0).performClick();
		Program.settle();
		assertEquals(View.GONE, shops.getChildAt(0).findViewById(R.id.actionPanelView).getVisibility());

		row = shops.getChildAt(0);
		row.findViewById(R.id.inBrowserButton).performClick();
		assertEquals("http://www.training-app.example/shops/big-gains/product/1",
				shadowOf(product).getNextStartedActivity().getDataString());
		row.findViewById(R.id.callButton).performClick();
		// The call dialog lists the shop's numbers, and item 1 is the second one. Coming back from
		// the dialer reports one call with the shop, the product and that number.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("tel:+1 555 0301", shadowOf(product).getNextStartedActivity().getDataString());
		backFromAnotherScreen(product);
		Program.await(() -> server.calls().size() == 1);
		Map<String, Object> call = server.calls().get(0);
		assertEquals(3L, call.get("shop_id"));
		assertEquals(1L, call.get("product_id"));
		assertEquals("+1 555 0301", call.get("shop_phone"));

		row.findViewById(R.id.callbackButton).performClick();
		((EditText) dialog().findViewById(R.id.phoneEditText)).setText("+34 600 000 000");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Program.settle();
		assertEquals("The shop will call you back", ShadowToast.getTextOfLatestToast());
		assertEquals("+34 600 000 000", server.callbacks().get(0).get("user_phone"));
		assertEquals(1L, server.callbacks().get(0).get("product_id"));

		tab(product, ProductPriceFragment.class).findViewById(R.id.addShopButton).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Program.settle();
		// The started activity carries the mail intent in EXTRA_INTENT, as a chooser intent does.
		Intent mail = shadowOf(product).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().contains("contact@mail.example"));

		// The list shows one shop at a time: a tap on the second one opens its panel where it stands.
		shops.setSelection(1);
		Program.settle();
		shops.getChildAt(0).performClick();
		Program.settle();
		assertEquals(1, shops.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, shops.getChildAt(0).findViewById(R.id.actionPanelView).getVisibility());
	}

	@Test
	public void commentsComeInPagesAndOnlyOwnAreDeleted() {
		// Twenty-one comments give a first page of 20 rows and one more on scrolling; a second
		// scroll stays at 21.
		for (int i = 1; i <= 21; i++) {
			server.commentProduct(2, 1, "Comment " + i);
		}
		ProductActivity product = openProduct(1);
		ListView comments = (ListView) tab(product, ProductCommentFragment.class).findViewById(R.id.listView);
		assertEquals(20, rows(comments));
		assertEquals(21, scrolledToEnd(comments));
		assertEquals(21, scrolledToEnd(comments));

		// A long press on a comment the signed-in user did not write opens no dialog.
		longClick(comments, 0);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		View tab = tab(product, ProductCommentFragment.class);
		((EditText) tab.findViewById(R.id.add_text)).setText("Mixes well & tastes fine");
		tab.findViewById(R.id.add_btn).performClick();
		Program.settle();
		assertEquals(22, rows(comments));
		// The raw API answer for page 2 holds the new comment as a quoted string with the
		// ampersand intact.
		assertTrue(Program.api("market_product_comments&product_id=1&page=2&token=" + server.login(1))
				.contains("\"Mixes well & tastes fine\""));
		// Row 0 is now the user's own comment, so the long press offers deletion. Confirming
		// leaves 21 rows, also on a newly opened product.
		longClick(comments, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Program.settle();
		assertEquals(21, rows(comments));
		ListView reopened = (ListView) tab(openProduct(1), ProductCommentFragment.class).findViewById(R.id.listView);
		assertEquals(21, scrolledToEnd(reopened));
	}

	@Test
	public void shopShowsDetailsReportsACallAndAsksForACallBack() {
		ShopActivity shop = shopOf(openProduct(1));
		View screen = shop.getWindow().getDecorView();
		assertEquals("Big Gains", text(screen, R.id.nameTextView));
		assertEquals("7 Gym Road", text(screen, R.id.shortDescriptionTextView));
		assertEquals("Mon-Fri 9:00-18:00", text(screen, R.id.workTimeTextView));
		assertEquals("Card, bank transfer", text(screen, R.id.payMethodsTextView));
		assertEquals("Discount supplements.", text(screen, R.id.aboutTextView));

		shop.findViewById(R.id.callButton).performClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("tel:+1 555 0300", shadowOf(shop).getNextStartedActivity().getDataString());
		// Coming back from the dialer reports the call with shop id 3 and the first number.
		backFromAnotherScreen(shop);
		Program.await(() -> server.calls().size() == 1);
		assertEquals(3L, server.calls().get(0).get("shop_id"));
		assertEquals("+1 555 0300", server.calls().get(0).get("shop_phone"));

		// An empty number is refused; a number is taken.
		callBack(shop, "");
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		callBack(shop, "+34 600 000 000");
		assertEquals("The shop will call you back", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.callbacks().size());
		assertEquals(3L, server.callbacks().get(0).get("shop_id"));

		// A shop that does not call back refuses.
		callBack(shopOf(openProduct(4)), "+34 600 000 000");
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.callbacks().size());
	}

	@Test
	public void aSearchSubmittedWhileAPageLoadsListsOnlyItsOwnResults() {
		ProductsActivity products = Program.open(ProductsActivity.class);
		RecyclerView grid = (RecyclerView) products.findViewById(R.id.recyclerView);
		Program.settle();
		// the second page is asked for, and the search comes before it
		grid.scrollBy(0, 10000);
		SearchView search = find(products.getWindow().getDecorView(), SearchView.class);
		search.setIconified(false);
		search.setQuery("nothing like this", true);
		Program.settle();
		// Zero rows shows that the page requested before the search was not added to the search
		// results.
		assertEquals(0, grid.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, products.findViewById(R.id.emptyResultTextView).getVisibility());
	}

	@Test
	public void aShopOrAProductThatCannotLoadSaysSo() {
		ProductActivity product = openProduct(1);
		((ListView) tab(product, ProductPriceFragment.class).findViewById(R.id.listView)).getChildAt(0)
				.findViewById(R.id.detailImageView).performClick();
		// The server stops after the tap, so the shop screen's load fails once that screen starts.
		server.stop();
		ShopActivity shop = Program.next(product);
		Program.await(() -> shop.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(shop.getString(R.string.error_1), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next check see the product screen's own error rather than
		// the shop's.
		ShadowToast.reset();
		ProductActivity failed = Program.open(ProductActivity.class, new Intent().putExtra(ProductActivity.PARAM_PRODUCT_ID, 1L));
		Program.await(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(failed.getString(R.string.error_1), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the product whose id is in the extra, then settles so its details and tabs have loaded
	 * before the caller reads them.
	 */
	private static ProductActivity openProduct(long id) {
		ProductActivity product = Program.open(ProductActivity.class, new Intent().putExtra(ProductActivity.PARAM_PRODUCT_ID, id));
		Program.settle();
		return product;
	}

	/** The shop screen the first row of the prices tab opens. */
	private static ShopActivity shopOf(ProductActivity product) {
		ListView shops = (ListView) tab(product, ProductPriceFragment.class).findViewById(R.id.listView);
		shops.getChildAt(0).findViewById(R.id.detailImageView).performClick();
		ShopActivity shop = Program.next(product);
		Program.settle();
		return shop;
	}

	/**
	 * Fills and confirms the call-back dialog; the caller reads the outcome from the latest toast.
	 */
	private static void callBack(ShopActivity shop, String phone) {
		shop.findViewById(R.id.callbackButton).performClick();
		((EditText) dialog().findViewById(R.id.phoneEditText)).setText(phone);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Program.settle();
	}

	/**
	 * Returns the view of the first fragment of the given type, or fails the test naming the
	 * missing tab.
	 */
	private static View tab(ProductActivity product, Class<? extends Fragment> type) {
		for (Fragment fragment : product.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/**
	 * Opens the rating dialog from its container, sets the stars on its RatingBar and confirms.
	 */
	private static void rate(ProductActivity product, int stars) {
		product.findViewById(R.id.ratingBarContainer).performClick();
		((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(stars);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Program.settle();
	}

	private static float rating(ProductActivity product) {
		return ((RatingBar) product.findViewById(R.id.ratingBar)).getRating();
	}

	/** The user goes to the dialer and comes back. */
	private static void backFromAnotherScreen(android.app.Activity screen) {
		// Pause then resume, as when the dialer takes the front and is left again; callers then
		// await the call report.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
	}

	private static int scrolledToEnd(RecyclerView grid) {
		// Scrolls far past the end so the next page is requested, then settles and returns the new
		// count.
		grid.scrollBy(0, 10000);
		Program.settle();
		return grid.getAdapter().getItemCount();
	}

	private static int scrolledToEnd(ListView list) {
		// Each step scrolls one list height. The step limit of getCount ends the loop even when
		// the list cannot move, for example when its height is 0.
		for (int i = 0; i < list.getCount() && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
		Program.settle();
		return rows(list);
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	private static void longClick(ListView list, int position) {
		// Reset clears the latest dialog, so afterwards getLatestAlertDialog is null unless the
		// long press opened one.
		ShadowAlertDialog.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	private static void select(ProductsActivity screen, int spinnerId, String item) {
		Spinner spinner = (Spinner) screen.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Items are matched with equals against the spinner's adapter items; settle lets the
			// selection's work finish, and an item that is not offered fails the test.
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				Program.settle();
				return;
			}
		}
		throw new AssertionError(item + " is not offered");
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int drawable(View image) {
		// The Robolectric shadow tells which resource id the drawable was created from.
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Searches depth-first in child order, the root included, and returns the first view of
		// the type, or null if none matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
