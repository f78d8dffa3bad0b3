/*
 * Fetches every product-filter option in one request and assembles a ProductFilter from it. The
 * reply is a JSON array of objects, each holding a section name and its data array, and the code
 * indexes these by name before parsing each section. The parse order matters: types are built
 * before kinds and kinds before categories, because the kind builder receives the type list and
 * the category builder receives the kind list. Types and kinds are not handed to ProductFilter
 * directly. It gets categories, manufacturers and prices.
 */
package com.training.service;

import android.content.Context;

import com.training.model.app.filter.Category;
import com.training.model.app.filter.CategoryKind;
import com.training.model.app.filter.CategoryType;
import com.training.model.app.filter.Manufacturer;
import com.training.model.app.filter.ProductFilter;
import com.training.service.builder.CategoryDataEntityBuilder;
import com.training.service.builder.CategoryKindDataEntityBuilder;
import com.training.service.builder.CategoryTypeDataEntityBuilder;
import com.training.service.builder.ManufactureDataEntityBuilder;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsFilterService extends QueryService {

    public static class Request extends QueryService.Request {
        public static final String METHOD_FILTER = "market_get_filters";
    }

    /**
     * DATA is redeclared here with the same value as in the base Response.
     */
    protected static class Response extends QueryService.Response {
        public static final String PRICE_RATE = "PriceRate";
        public static final String MANUFACTURER = "Manufacturer";
        public static final String TYPE = "Type";
        public static final String KIND = "Kind";
        public static final String CATEGORY = "Category";
        public static final String NAME = "name";
        public static final String DATA = "data";
    }

    public ProductsFilterService(final Context context) {
        super(context);
    }

    public ProductFilter getFilter(final String token) throws Exception {
        final String result = executeQuery(createGetFilterRequest(token));
        final JSONArray arr = new JSONArray(result);
        final Map<String, JSONArray> filterMap = new HashMap<String, JSONArray>();

        // The map is keyed by section name, so if two entries share a name, the later one replaces
        // the earlier one.
        for (int i = 0; i < arr.length(); i++) {
            final JSONObject obj = arr.getJSONObject(i);
            filterMap.put(obj.getString(Response.NAME), obj.getJSONArray(Response.DATA));
        }

        // When a section is absent, get returns null, and parsePrices then fails with a
        // NullPointerException at arr.length().
        final List<Integer> prices = parsePrices(filterMap.get(Response.PRICE_RATE));
        final List<Manufacturer> manufacturers = parseManufacturers(filterMap.get(Response.MANUFACTURER));
        final List<CategoryType> types = parseCategoryTypes(filterMap.get(Response.TYPE));
        // Kinds are parsed with the already built types, and categories with these kinds, so these
        // three lines cannot be reordered.
        final List<CategoryKind> kinds = parseCategoryKinds(filterMap.get(Response.KIND), types);
        final List<Category> categories = parseCategories(filterMap.get(Response.CATEGORY), kinds);

        return new ProductFilter(categories, manufacturers, prices);
    }

    private List<Integer> parsePrices(final JSONArray arr) throws Exception {
        // The list capacity is preset to the array length. For example, the data [0, 5000] yields
        // the list [0, 5000]. getInt throws a JSONException for an element that cannot be read as
        // an int.
        final List<Integer> priceList = new ArrayList<Integer>(arr.length());

        for (int i = 0; i < arr.length(); i++) {
            priceList.add(Integer.valueOf(arr.getInt(i)));
        }

        return priceList;
    }

    private List<Manufacturer> parseManufacturers(final JSONArray arr) throws Exception {
        // A fresh builder is made on each call, so no parsing state is kept between getFilter
        // calls.
        final ManufactureDataEntityBuilder manufactureDataEntityBuilder = new ManufactureDataEntityBuilder();
        return manufactureDataEntityBuilder.build(arr);
    }

    private List<CategoryType> parseCategoryTypes(final JSONArray arr) throws Exception {
        final CategoryTypeDataEntityBuilder categoryTypeDataEntityBuilder = new CategoryTypeDataEntityBuilder();
        return categoryTypeDataEntityBuilder.build(arr);
    }

    private List<CategoryKind> parseCategoryKinds(final JSONArray arr, final List<CategoryType> types) throws Exception {
        // The kind builder is constructed with the parsed types.
        final CategoryKindDataEntityBuilder categoryKindDataEntityBuilder = new CategoryKindDataEntityBuilder(types);
        return categoryKindDataEntityBuilder.build(arr);
    }

    private List<Category> parseCategories(final JSONArray arr, final List<CategoryKind> kinds) throws Exception {
        // The category builder is constructed with the parsed kinds.
        final CategoryDataEntityBuilder categoryDataEntityBuilder = new CategoryDataEntityBuilder(kinds);
        return categoryDataEntityBuilder.build(arr);
    }


    private String createGetFilterRequest(final String token) {
        final StringBuilder sb = new StringBuilder();
        // This request sends only the token and the language.
        sb.append(Request.API_URL).append(Request.METHOD_FILTER);
        sb.append("&token=").append(token);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }
}
