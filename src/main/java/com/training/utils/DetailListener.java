/*
 * Provides an onRefresh hook that does nothing unless a subclass overrides it.
 */
package com.training.utils;

public class DetailListener {
    public void onRefresh() {

    }
}
