// Stand-in for Tapjoy's TapjoyEarnedPointsNotifier (com.tapjoy): told when the user earned points (never, here).
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int total);
}
