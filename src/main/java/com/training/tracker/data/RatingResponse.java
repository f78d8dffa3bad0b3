/*
 * Read-only result of a rating request; with no setters, its defaults report an error and a rating
 * of 0.
 */
package com.training.tracker.data;

public class RatingResponse {
    private boolean hasError = true;
    private int rating = 0;
    private String error = "";

    public boolean hadError() {
        return hasError;
    }

    public String getError() {
        return error;
    }

    public int getRating() {
        return rating;
    }
}
