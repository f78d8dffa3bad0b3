/*
 * Builds GET URLs for the product endpoints, sends them through the inherited executeQuery and
 * turns the JSON replies into product models with the two builders. The list and detail calls
 * parse the reply. The rating and favorite calls ignore it and rely on executeQuery throwing when
 * the HTTP status is bad or the body carries an "error" key. Every URL starts with API_URL plus a
 * method name, then the token and the endpoint's own parameters. Each one ends with the language
 * that TempData holds at the moment of the call.
 */
package com.training.service;

import android.content.Context;
import android.net.Uri;

import com.training.model.app.Product;
import com.training.model.app.ProductDetail;
import com.training.service.builder.ProductDataEntityBuilder;
import com.training.service.builder.ProductDetailDataEntityBuilder;
import com.training.utils.TempData;

import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ProductService extends QueryService {
    /**
     * Both builders are created once per service instance and reused for every call on it.
     */
    private ProductDataEntityBuilder productBuilder = new ProductDataEntityBuilder();
    private ProductDetailDataEntityBuilder productDetailBuilder = new ProductDetailDataEntityBuilder();

    public ProductService(Context context) {
        super(context);
    }

    /**
     * The entries in args become extra query parameters, and liked becomes filtr_liked. When the
     * reply's data is null or absent, the result is an empty list.
     */
    public List<Product> getProducts(List<NameValuePair> args, String token, boolean liked) throws Exception {
        final String result = executeQuery(createLoadProductListRequest(args, token, liked));
        final JSONObject obj = new JSONObject(result);

        final List<Product> products;

        // isNull is true both for a missing key and for an explicit JSON null. The empty list
        // returned here is immutable, so callers must not add to it.
        if (obj.isNull(Response.DATA)) {
            products = Collections.emptyList();
        } else {
            products = productBuilder.build(obj.getJSONArray(Response.DATA));
            // currency_name is read only when data is present, and getString throws if it is
            // missing, which fails the whole call even though the products were already built.
            final String currency = obj.getString(Response.CURRENCY_NAME);

            // Every product in one page gets the same top-level currency name.
            for (final Product product : products) {
                product.setCurrency(currency);
            }
        }

        return products;
    }

    public ProductDetail getProductDetail(final long productId, final String token) throws Exception {
        final String result = executeQuery(createLoadProductDetailRequest(productId, token));
        final JSONObject obj = new JSONObject(result);

        // The whole reply object goes to the builder, not its data field.
        return productDetailBuilder.build(obj);
    }

    public void sendRating(final long productId, final int rating, final String token) throws Exception {
        executeQuery(createSendRatingRequest(productId, rating, token));
    }

    public void addToFavorites(final long productId, final String token) throws Exception {
        executeQuery(createAddToFavoritesRequest(productId, token));
    }

    private String createLoadProductListRequest(final List<NameValuePair> args, final String token, final boolean liked) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_PRODUCTS);
        sb.append("&token=").append(token);

        // Values are URI-encoded and names are appended unchanged. For example, args (page,"2")
        // and (filtr_keyword,"red shoe") add "&page=2&filtr_keyword=red%20shoe".
        for (final NameValuePair arg : args) {
            sb.append("&" + arg.getName() + "=");
            sb.append(Uri.encode(arg.getValue()));
        }

        // The boolean is appended as the text "true" or "false".
        sb.append("&filtr_liked=").append(liked);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createLoadProductDetailRequest(final long productId, final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_PRODUCT_DETAIL);
        sb.append("&token=").append(token);
        sb.append("&product_id=").append(productId);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createSendRatingRequest(final long productId, final int rating, final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_SEND_RATING);
        sb.append("&token=").append(token);
        sb.append("&product_id=").append(productId);
        sb.append("&product_rating=").append(rating);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createAddToFavoritesRequest(final long productId, final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_ADD_TO_FAVORITES);
        sb.append("&token=").append(token);
        sb.append("&product_id=").append(productId);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    /**
     * Extends the base Response so that DATA stays reachable next to the currency key.
     */
    protected static class Response extends QueryService.Response {
        public static final String CURRENCY_NAME = "currency_name";
    }

    /**
     * Public so that callers can use PAGE and the filtr_ names as NameValuePair names in the args
     * passed to getProducts.
     */
    public static class Request extends QueryService.Request {
        public static final String METHOD_PRODUCTS = "market_product_list";
        public static final String METHOD_PRODUCT_DETAIL = "market_product_detail";
        public static final String METHOD_SEND_RATING = "market_add_product_rating";
        public static final String METHOD_ADD_TO_FAVORITES = "add_favorite";
        public static final String PAGE = "page";
        public static final String PRICE_MIN = "filtr_price_min";
        public static final String PRICE_MAX = "filtr_price_max";
        public static final String KEYWORD = "filtr_keyword";
        public static final String CATEGORY_ID = "filtr_category_id";
        public static final String MANUFACTURER_ID = "filtr_manufacturer_id";
        public static final String TYPE_ID = "filtr_type_id";
        public static final String KIND_ID = "filtr_kind_id";
    }
}
