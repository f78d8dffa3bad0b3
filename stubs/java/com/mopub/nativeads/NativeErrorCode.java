// Stand-in for MoPub 3.x's NativeErrorCode (com.mopub.nativeads): the failure reasons GymNative reports.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    NETWORK_INVALID_STATE
}
