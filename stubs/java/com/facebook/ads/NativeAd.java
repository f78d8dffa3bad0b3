// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads): the app only declares a field of this type; no members are called.
package com.facebook.ads;

public class NativeAd {
}
