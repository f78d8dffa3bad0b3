// Stand-in for Tapjoy's TapjoyOffersNotifier (com.tapjoy): the result of TapjoyConnect.showOffers.
package com.tapjoy;

public interface TapjoyOffersNotifier {
    void getOffersResponse();

    void getOffersResponseFailed(String error);
}
