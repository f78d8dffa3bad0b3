/*
 * Queries the shop offers for a product and the details of a shop, and reports two user actions:
 * callback requests and call statistics. The shop-list reply is parsed as a top-level JSON array
 * and the detail reply as a JSON object. The two reporting methods discard the reply body, so they
 * fail only through the exceptions executeQuery throws. Phone numbers are URI-encoded and ids are
 * appended as decimal numbers.
 */
package com.training.service;

import android.content.Context;
import android.net.Uri;

import com.training.model.app.Shop;
import com.training.model.app.ShopDetail;
import com.training.service.builder.ShopDataEntityBuilder;
import com.training.service.builder.ShopDetailDataEntityBuilder;
import com.training.utils.TempData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopService extends QueryService {
    /**
     * Both builders are created once per service instance and shared by all calls on it.
     */
    private ShopDataEntityBuilder shopBuilder = new ShopDataEntityBuilder();
    private ShopDetailDataEntityBuilder shopDetailBuilder = new ShopDetailDataEntityBuilder();

    public ShopService(Context context) {
        super(context);
    }

    public List<Shop> getShops(final long productId, final String token) throws Exception {
        final String result = executeQuery(createLoadShopListRequest(productId, token));

        // The JSONArray constructor throws a JSONException if the body is an object rather than an
        // array.
        return shopBuilder.build(new JSONArray(result));
    }

    public ShopDetail getShopDetail(final long shopId, final String token) throws Exception {
        final String result = executeQuery(createLoadShopDetailRequest(shopId, token));
        return shopDetailBuilder.build(new JSONObject(result));
    }

    public void sendCallback(final long shopId, final long productId, final String phone, final String token) throws Exception {
        // The reply is ignored, and success means only that executeQuery did not throw.
        executeQuery(createCallbackRequest(shopId, productId, phone, token));
    }

    public void sendCallStatistic(final long shopId, final long productId, final String userPhone, final String shopPhone, final long duration,
            final String token)
            throws Exception {
        // The duration is sent exactly as passed, with no conversion here.
        executeQuery(createSendCallStatisticRequest(shopId, productId, userPhone, shopPhone, duration, token));
    }

    private String createLoadShopListRequest(final long productId, final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_SHOPS);
        sb.append("&token=").append(token);
        sb.append("&product_id=").append(productId);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createLoadShopDetailRequest(final long shopId, final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_SHOP_DETAIL);
        sb.append("&token=").append(token);
        sb.append("&shop_id=").append(shopId);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createCallbackRequest(final long shopId, final long productId, final String phone, final String token) {
        final StringBuilder sb = new StringBuilder();
        sb.append(Request.API_URL).append(Request.METHOD_SHOP_CALLBACK);
        sb.append("&token=").append(token);
        sb.append("&shop_id=").append(shopId);
        sb.append("&product_id=").append(productId);
        // The phone is encoded, so "+1 555" is sent as "%2B1%20555".
        sb.append("&user_phone=").append(Uri.encode(phone));
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    private String createSendCallStatisticRequest(final long shopId, final long productId, final String userPhone, final String shopPhone,
            final long duration, final String token) {
        final StringBuilder sb = new StringBuilder();

        sb.append(Request.API_URL).append(Request.METHOD_SHOP_STATISTIC);
        sb.append("&token=").append(token);
        sb.append("&shop_id=").append(shopId);
        sb.append("&product_id=").append(productId);
        // Both phone numbers are encoded the same way, while the ids and duration are plain
        // numbers.
        sb.append("&user_phone=").append(Uri.encode(userPhone));
        sb.append("&shop_phone=").append(Uri.encode(shopPhone));
        sb.append("&duration_call=").append(duration);
        sb.append("&lang=").append(TempData.getInstance().getLanguage());

        return sb.toString();
    }

    /**
     * PAGE is declared here, but none of the request builders in this class append it.
     */
    public static class Request extends QueryService.Request {
        public static final String METHOD_SHOPS = "market_shop_offers";
        public static final String METHOD_SHOP_DETAIL = "market_shop_detail";
        public static final String METHOD_SHOP_CALLBACK = "shop_offer_callback";
        public static final String METHOD_SHOP_STATISTIC = "shop_offer_call";
        public static final String PAGE = "page";
    }
}
