// Stand-in for Android-Simple-Social-Sharing's AuthListener (com.nostra13.socialsharing.common): the result of FacebookFacade.authorize.
package com.nostra13.socialsharing.common;

public interface AuthListener {
    void onAuthSucceed();

    void onAuthFail(String error);
}
