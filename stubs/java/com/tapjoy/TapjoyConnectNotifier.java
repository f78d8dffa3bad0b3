// Stand-in for Tapjoy's TapjoyConnectNotifier (com.tapjoy): the result of TapjoyConnect.requestTapjoyConnect.
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
