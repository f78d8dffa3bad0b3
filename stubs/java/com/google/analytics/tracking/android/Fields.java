// Stand-in for Google Analytics v3's Fields (com.google.analytics.tracking.android): the field keys the app sets.
package com.google.analytics.tracking.android;

public final class Fields {
    /** Screen name of the hits that follow. */
    public static final String SCREEN_NAME = "&cd";

    private Fields() {
    }
}
