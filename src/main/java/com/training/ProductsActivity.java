/*
 * Shows a paged two-column grid of products, either the full list or the favorites depending on
 * the mode extra, with a search box and a filter panel of dependent spinners. Pages load one at a
 * time through GetProductListTask as the user scrolls to the bottom. Each request is built by
 * getArguments from currentPage, searchQuery and the current spinner positions. The filter data
 * arrive once from GetProductsFilterTask and fill the spinners: a category choice rebuilds the
 * kind spinner, and a kind choice rebuilds the type spinner. Submitting a search, or pressing back
 * with a search or filter active, cancels the running page, clears the list and starts again from
 * page one.
 */
package com.training;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.training.adapter.AdjustableRecyclerModelAdapter;
import com.training.adapter.ProductsAdapter;
import com.training.model.app.Product;
import com.training.model.app.filter.Category;
import com.training.model.app.filter.CategoryKind;
import com.training.model.app.filter.CategoryType;
import com.training.model.app.filter.FilterEntity;
import com.training.model.app.filter.Manufacturer;
import com.training.model.app.filter.ProductFilter;
import com.training.programs.R;
import com.training.task.AddToFavoritesTask;
import com.training.task.BaseServerTask;
import com.training.task.GetProductListTask;
import com.training.task.GetProductsFilterTask;
import com.training.view.ProductItemView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The state fields below are shared by the scroll listener, the search box callbacks and the task
 * listeners, so any change to paging must keep currentPage, availableMore and the products list
 * consistent across all of them.
 */
public class ProductsActivity extends ActionBarActivity {
	
    /**
     * Intent extra holding a Mode constant by its name(); this activity sets it itself when
     * opening the favorites screen.
     */
    public static final String PARAM_MODE = "mode";

	/**
	 * Selects the title, whether the favorites menu action shows, whether toggling a like removes
	 * the item, and the boolean passed to GetProductListTask.
	 */
	public static enum Mode {
		LIST,
		FAVORITES
	}
	
	/**
	 * Next page to request; it starts at 1, goes up after every finished page (an empty one
	 * included) and is set back to 1 whenever the list restarts.
	 */
	private int currentPage = 1;
	/**
	 * Turns false once a page comes back empty, which stops further loading until the list
	 * restarts.
	 */
	private boolean availableMore = true;
	/**
	 * Text in the search box, kept current by onQueryTextChange; an empty value means no keyword
	 * argument is sent.
	 */
	private String searchQuery = "";
	private boolean executeSearch = false;
	private Mode mode;
	private List<Product> products;
	private ProductsAdapter productsAdapter;
	private RecyclerView recyclerView;
	private SearchView searchView;
	private GridLayoutManager layoutManager;
	/**
	 * Null until the filter request succeeds; getArguments and showFilterPanel check it, while
	 * initSpinners and the update methods run only after it is set.
	 */
	private ProductFilter mProductFilter;
	private View loadingFooterView;
	private GetProductsFilterTask getFilterTask;
	private GetProductListTask getProductListTask;
	private Spinner manufacturerSpinner;
	private Spinner categorySpinner;
	private Spinner categoryKindSpinner;
	private Spinner categoryTypeSpinner;
	private Spinner minPriceSpinner;
	private Spinner maxPriceSpinner;
	private TextView emptyResultTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_products);

		// With no extras the screen defaults to LIST; an extra whose value is not a Mode name
		// makes valueOf throw IllegalArgumentException.
		Bundle args = getIntent().getExtras();
		if (args == null) {
			mode = Mode.LIST;
		} else {
			mode = Mode.valueOf(args.getString(PARAM_MODE, Mode.LIST.name()));
		}

		switch (mode) {
		case FAVORITES:
			getSupportActionBar().setTitle(R.string.favorites);
			break;
        case LIST:
			getSupportActionBar().setTitle(R.string.products);
            break;
		}

		manufacturerSpinner = (Spinner) findViewById(R.id.manufacturerSpinner);
		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
		categoryKindSpinner = (Spinner) findViewById(R.id.categoryKindSpinner);
		categoryTypeSpinner = (Spinner) findViewById(R.id.categoryTypeSpinner);
		minPriceSpinner = (Spinner) findViewById(R.id.minPriceSpinner);
		maxPriceSpinner = (Spinner) findViewById(R.id.maxPriceSpinner);
		emptyResultTextView = (TextView) findViewById(R.id.emptyResultTextView);
		loadingFooterView = findViewById(R.id.loadingFooterView);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		
		products = new ArrayList<>();
		// The adapter holds this same list object, so the add, remove and clear calls elsewhere
		// only need notifyDataSetChanged to refresh the grid.
		productsAdapter = new ProductsAdapter(products,
				new AdjustableRecyclerModelAdapter.OnItemClickListener<Product>() {
					@Override
					public void onItemClick(Product model) {
						// Item taps open the product detail screen with the product id under
						// productId.
						Intent intent = new Intent(ProductsActivity.this, ProductActivity.class);
                        intent.putExtra("productId", model.getId());
                        startActivity(intent);
					}
				},
				new ProductItemView.OnAddFavoritesClickListener() {
					@Override
					public void onClick(Product model) {
						addToFavorites(model);
					}
				});

		recyclerView.setAdapter(productsAdapter);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				// A load fires when the last item is on screen while scrolling down: with 4
				// children shown from first position 16 of 20 items, 4 + 16 >= 20. Upward scrolls
				// (dy <= 0) never load, so the first page comes from the direct call in onCreate.
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

				if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
					if (dy > 0) {
						loadProductPage();
					}
				}
			}
		});
		// The first page and the filter data are both requested at start; the filter panel stays
		// unavailable until the filter result arrives.
		loadProductPage();
        loadFilters();
	}

	private void addToFavorites(final Product product) {
        // The favorite request has no listener, and the like flag flips locally right away without
        // waiting for the result. In FAVORITES mode the item is also dropped from the list.
        AddToFavoritesTask addToFavoritesTask = new AddToFavoritesTask(this, null);
        addToFavoritesTask.executeAsyncTask(product.getId());
        product.setMyLike(!product.isMyLike());
		switch (mode) {
		case FAVORITES:
			products.remove(product);
			break;
		}
		productsAdapter.notifyDataSetChanged();
	}

	private void moveToDetail(Product product) {
	}

	private void loadProductPage() {
		// The scroll listener calls this repeatedly, so stop when an empty page has marked the end
		// or a request is still running (a cancelled one, for a list started again, does not count).
		if (!availableMore || (getProductListTask != null && getProductListTask.getStatus() == AsyncTask.Status.RUNNING && !getProductListTask.isCancelled())) {
			return;
		}
		// The footer stays visible until the page finishes or fails.
		loadingFooterView.setVisibility(View.VISIBLE);

		getProductListTask = new GetProductListTask(this, new GetProductListTask.OnFinishListener() {
            @Override
            public void onFinish(List<Product> result) {
                // An empty page ends paging, but the page number still advances.
                if (result.isEmpty()) {
                    availableMore = false;
                }
                currentPage++;
                // Results are appended to the shared list, so the grid grows page by page.
                products.addAll(result);
                productsAdapter.notifyDataSetChanged();
                loadingFooterView.setVisibility(View.GONE);
                // The empty-result message shows only when nothing was found under an active
                // search or filter; an empty list with neither shows no message.
                if (products.isEmpty() && !(searchQuery.isEmpty() && isEmptyFilter())) {
                    emptyResultTextView.setVisibility(View.VISIBLE);
                } else {
                    emptyResultTextView.setVisibility(View.GONE);
                }
			}

			@Override
			public void onError(Exception e) {
				// Errors hide the footer and show the empty-result text but leave availableMore
				// and currentPage untouched, so the next scroll to the bottom requests the same
				// page again.
				loadingFooterView.setVisibility(View.GONE);
                emptyResultTextView.setVisibility(View.VISIBLE);
			}
		}, (mode == Mode.FAVORITES));

		getProductListTask.executeAsyncTask(getArguments());
	}

	/**
	 * Builds the request parameters from the current state. Spinner position 0 is the prompt text
	 * added during spinner setup, so position n maps to list index n - 1; for example,
	 * manufacturer position 3 sends the id of getManufacturers().get(2). A request with no search
	 * and no filter sends only page.
	 */
	private List<NameValuePair> getArguments() {
		List<NameValuePair> result = new ArrayList<>();
		result.add(new BasicNameValuePair("page", Integer.toString(currentPage)));
		if (!searchQuery.isEmpty()) {
			result.add(new BasicNameValuePair("filtr_keyword", searchQuery));
		}
		if (mProductFilter != null) {
			int manufacturerSpinnerPosition = manufacturerSpinner.getSelectedItemPosition();
			int categorySpinnerPosition = categorySpinner.getSelectedItemPosition();
			int kindSpinnerPosition = categoryKindSpinner.getSelectedItemPosition();
			int typeSpinnerPosition = categoryTypeSpinner.getSelectedItemPosition();
			int minPriceSpinnerPosition = minPriceSpinner.getSelectedItemPosition();
			int maxPriceSpinnerPosition = maxPriceSpinner.getSelectedItemPosition();
			// getSelectedItemPosition gives -1 for a spinner without an adapter or selection, and
			// the > 0 checks skip that case as well as the prompt.
			if (manufacturerSpinnerPosition > 0) {
				long manufacturerId = mProductFilter.getManufacturers().get(manufacturerSpinnerPosition-1).getId();
				result.add(new BasicNameValuePair("filtr_manufacturer_id", Long.toString(manufacturerId)));
			}
			if (categorySpinnerPosition > 0) {
				long categoryId = mProductFilter.getCategories().get(categorySpinnerPosition-1).getId();
				result.add(new BasicNameValuePair("filtr_category_id", Long.toString(categoryId)));
			}
			// Kind and type ids are found through the selected category and kind, the same path
			// that updateKindSpinner and updateTypeSpinner used to fill those spinners.
			if (kindSpinnerPosition > 0) {
				long kindId = mProductFilter.getCategories().get(categorySpinnerPosition-1).getKinds().get(kindSpinnerPosition-1).getId();
				result.add(new BasicNameValuePair("filtr_kind_id", Long.toString(kindId)));
			}
			if (typeSpinnerPosition > 0) {
				long typeId = mProductFilter.getCategories().get(categorySpinnerPosition-1).getKinds().get(kindSpinnerPosition-1).getTypes().get(typeSpinnerPosition-1).getId();
				result.add(new BasicNameValuePair("filtr_type_id", Long.toString(typeId)));
			}
			if (minPriceSpinnerPosition > 0) {
				// Price entries are integers turned into text by makePriceStringList, so parsing
				// the selected text gives the number back.
				int minPrice = Integer.parseInt(minPriceSpinner.getSelectedItem().toString());
				result.add(new BasicNameValuePair("filtr_price_min", Integer.toString(minPrice)));
			}
			if (maxPriceSpinnerPosition > 0) {
				int maxPrice = Integer.parseInt(maxPriceSpinner.getSelectedItem().toString());
				result.add(new BasicNameValuePair("filtr_price_max", Integer.toString(maxPrice)));
			}
		}

		return result;
	}

    /**
     * Fetches the filter data once; on success it stores the result and fills the spinners, after
     * which a search click can open the filter panel.
     */
    private void loadFilters() {
        getFilterTask = new GetProductsFilterTask(this, new BaseServerTask.OnFinishListener<ProductFilter>() {
            @Override
            public void onFinish(ProductFilter result) {
                mProductFilter = result;
                initSpinners();
            }

            @Override
            public void onError(Exception e) {
                // Filter loading errors are ignored
            }
        });
        getFilterTask.executeAsyncTask();
    }

    /**
     * Fills the manufacturer, category and minimum-price spinners, each with a prompt entry at
     * position 0, and wires the category and minimum-price selections to rebuild the spinners that
     * depend on them. The kind and type spinners are filled later by those listeners.
     */
    private void initSpinners() {


        List<String> manufacturers = makeStringList(mProductFilter.getManufacturers());
        manufacturers.add(0, getString(R.string.filter_manufacturer));

        List<String> categories = makeStringList(mProductFilter.getCategories());
        categories.add(0, getString(R.string.filter_category));

        List<String> minPrices = makePriceStringList(mProductFilter.getPrices());
        minPrices.add(0, getString(R.string.filter_min_price));

        ArrayAdapter<String> manufacturerAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                manufacturers);

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                categories);

        ArrayAdapter<String> minPriceAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                minPrices);

        manufacturerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minPriceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        manufacturerSpinner.setAdapter(manufacturerAdapter);
        categorySpinner.setAdapter(categoryAdapter);
        minPriceSpinner.setAdapter(minPriceAdapter);

        // With an empty price list both price spinners are hidden.
        int visibility = (mProductFilter.getPrices().isEmpty()) ? View.GONE : View.VISIBLE;
        minPriceSpinner.setVisibility(visibility);
        maxPriceSpinner.setVisibility(visibility);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateKindSpinner(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        minPriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateMaxPriceSpinner(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Index 0 means no minimum, so the maximum-price list starts from getSubPrices(0).
        updateMaxPriceSpinner(0);
    }

    /**
     * Rebuilds the kind spinner for the category at spinner position categoryIndex, first
     * resetting the kind and type selections so nothing from the previous category stays chosen.
     * Position 0, the prompt, hides the kind spinner. A category with no kinds hides both the kind
     * and type spinners.
     */
    private void updateKindSpinner(final int categoryIndex) {
        categoryKindSpinner.setSelection(0);
        updateTypeSpinner(categoryIndex, 0);
        if (categoryIndex == 0) {
            categoryKindSpinner.setVisibility(View.GONE);
        } else {
            List<String> kinds = makeStringList(mProductFilter.getCategories().get(categoryIndex - 1).getKinds());
            if (kinds.isEmpty()) {
                categoryKindSpinner.setVisibility(View.GONE);
                categoryTypeSpinner.setVisibility(View.GONE);
            } else {
                kinds.add(0, getString(R.string.filter_kind));
                categoryKindSpinner.setVisibility(View.VISIBLE);
                ArrayAdapter<String> kindAdapter = new ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_spinner_item,
                        kinds);
                kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                categoryKindSpinner.setAdapter(kindAdapter);
                // The listener keeps the category index it was built with, so kind choices look up
                // types within that category.
                categoryKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateTypeSpinner(categoryIndex, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }

    /**
     * The type spinner is GONE when no category is chosen but INVISIBLE when only the kind is
     * missing, so it keeps its place in the layout while a category is selected. A kind with no
     * types still gets an adapter holding only the prompt.
     */
    private void updateTypeSpinner(int categoryIndex, int kindIndex) {
        categoryTypeSpinner.setSelection(0);
        if (categoryIndex == 0) {
            categoryTypeSpinner.setVisibility(View.GONE);
        } else if (kindIndex == 0) {
            categoryTypeSpinner.setVisibility(View.INVISIBLE);
        } else {
            categoryTypeSpinner.setVisibility(View.VISIBLE);
            List<String> types = makeStringList(mProductFilter.getCategories().get(categoryIndex-1).getKinds().get(kindIndex-1).getTypes());
            types.add(0, getString(R.string.filter_type));

            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    types);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categoryTypeSpinner.setAdapter(typeAdapter);
        }
    }

    private void updateMaxPriceSpinner(final int minPriceIndex) {
        // Position 0 means a minimum of 0; position n means getPrices().get(n - 1). The maximum
        // spinner then lists getSubPrices of that value after its prompt.
        int minPrice = (minPriceIndex == 0) ? 0 : mProductFilter.getPrices().get(minPriceIndex - 1);
        List<String> maxPrices = makePriceStringList(mProductFilter.getSubPrices(minPrice));
        maxPrices.add(0, getString(R.string.filter_max_price));
        ArrayAdapter<String> maxPriceAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                maxPrices);
        maxPriceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maxPriceSpinner.setAdapter(maxPriceAdapter);
    }

    /**
     * Keeps the source order, so a spinner position minus one indexes the original entity list.
     */
    private List<String> makeStringList(List<? extends FilterEntity> filterEntities) {
        List<String> result = new ArrayList<String>(filterEntities.size());
        for (FilterEntity filterEntity : filterEntities) {
            result.add(filterEntity.getName());
        }
        return result;
    }

    /**
     * Price values as decimal text in the same order, which the parseInt calls in getArguments
     * reverse.
     */
    private List<String> makePriceStringList(List<Integer> priceEntity) {
        List<String> result = new ArrayList<String>(priceEntity.size());
        for (Integer entity : priceEntity) {
            result.add(entity.toString());
        }
        return result;
    }

	@Override
	public synchronized boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated menu creation from adding duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_market, menu);

		// The favorites screen hides its own favorites action, so it cannot open another copy of
		// itself.
		if (mode == Mode.FAVORITES) {
			menu.findItem(R.id.action_favorites).setVisible(false);
		}

		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		// The search text field is looked up by id and turned white only if it is found.
		TextView textView = ((TextView) searchView.findViewById(R.id.search_src_text));
		if (textView != null) {
			textView.setTextColor(Color.WHITE);
		}

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the search box restores the last query without submitting it and shows
				// the filter panel, which needs loaded filter data.
				searchView.setQuery(searchQuery, false);
				showFilterPanel();
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				hideFilterPanel();
				return false;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				// A page still loading belongs to the old list and is dropped.
				if (getProductListTask != null) getProductListTask.cancel(true);
				// The old list is emptied and paging reset before page one is requested; that
				// request reads searchQuery, which onQueryTextChange has already set to the
				// submitted text.
				products.clear();
				productsAdapter.notifyDataSetChanged();
				currentPage = 1;
				availableMore = true;
				loadProductPage();
				hideFilterPanel();
				// On a box with text, the first setIconified(true) clears the text and the second
				// collapses the view. Clearing runs onQueryTextChange with empty text, so
				// searchQuery is set back to the submitted string afterwards.
				searchView.setIconified(true);
				searchView.setIconified(true);
				searchQuery = s;
				executeSearch = true;
				// Returning false also lets the SearchView perform its default submit handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				searchQuery = s;
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	private void showFilterPanel() {
		if (mProductFilter != null) {
			// shadowBackground also serves as the open-panel marker that onBackPressed checks.
			findViewById(R.id.shadowBackground).setVisibility(View.VISIBLE);
			findViewById(R.id.filterContainer).setVisibility(View.VISIBLE);
		}
	}

	private void hideFilterPanel() {
		findViewById(R.id.shadowBackground).setVisibility(View.GONE);
		findViewById(R.id.filterContainer).setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button goes through onBackPressed, so it too closes the panel or clears filters
		// before leaving.
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_favorites:
			// Opens a new instance of this activity in FAVORITES mode.
			final Intent intent = new Intent(this, ProductsActivity.class);
			intent.putExtra(PARAM_MODE, Mode.FAVORITES.name());
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back works in three steps: close an open filter panel while keeping the typed query,
		// leave the screen when no search or filter is active, and otherwise drop the search and
		// filters and reload from page one.
		if (findViewById(R.id.shadowBackground).getVisibility() == View.VISIBLE) {
			hideFilterPanel();
			// Collapsing clears the box through onQueryTextChange, so the query is saved first and
			// restored afterwards for the next search click.
			String s = searchView.getQuery().toString();
			searchView.setIconified(true);
			searchView.setIconified(true);
			searchQuery = s;
		} else if (isEmptyFilter()) {
			super.onBackPressed();
		} else {
			// The search and spinners are reset before loadProductPage so that getArguments builds
			// a plain first-page request.
			searchQuery = "";
			if (getProductListTask != null) getProductListTask.cancel(true);
			products.clear();
			productsAdapter.notifyDataSetChanged();
			currentPage = 1;
			availableMore = true;
			resetFilter();
			loadProductPage();
		}
	}

	/**
	 * Position 0 is the prompt entry in every spinner and means no filter.
	 */
	protected void resetFilter() {
		manufacturerSpinner.setSelection(0);
		categorySpinner.setSelection(0);
		categoryKindSpinner.setSelection(0);
		categoryTypeSpinner.setSelection(0);
		minPriceSpinner.setSelection(0);
		maxPriceSpinner.setSelection(0);
	}

	/**
	 * True when there is no search text and every spinner sits on its prompt or has no selection;
	 * a spinner without an adapter reports -1, hence <= 0 rather than == 0.
	 */
	private boolean isEmptyFilter() {
		int manufacturerSpinnerPosition = manufacturerSpinner.getSelectedItemPosition();
		int categorySpinnerPosition = categorySpinner.getSelectedItemPosition();
		int kindSpinnerPosition = categoryKindSpinner.getSelectedItemPosition();
		int typeSpinnerPosition = categoryTypeSpinner.getSelectedItemPosition();
		int minPriceSpinnerPosition = minPriceSpinner.getSelectedItemPosition();
		int maxPriceSpinnerPosition = maxPriceSpinner.getSelectedItemPosition();
		return searchQuery.isEmpty() &&
				manufacturerSpinnerPosition <= 0 &&
				categorySpinnerPosition <= 0 &&
				kindSpinnerPosition <= 0 &&
				typeSpinnerPosition <= 0 &&
				minPriceSpinnerPosition <= 0 &&
				maxPriceSpinnerPosition <= 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts and stops together with the activity's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
