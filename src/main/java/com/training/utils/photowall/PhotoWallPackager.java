/*
 * Splits a list of photos into rows for a photo wall. packageIt copies the input, sorts the copy
 * with NonIncreasingHeightComparator, then calls calculateLevel over and over on that shared list.
 * Each call solves a 0/1 knapsack over the remaining photos: weights are widths scaled by 10,
 * capacity is the row size scaled by 10, and value is width times height. Each call returns the
 * chosen photos as one row and removes them from the list. Rows come out in packing order, so the
 * first row is the best-area fit from the full pool.
 */
package com.training.utils.photowall;

import com.training.tracker.data.GalleryNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoWallPackager {
    /**
     * Scales normalized widths and the row size to integer knapsack units with one decimal kept: a
     * width of 0.75 becomes 7.5, then 7 after the int cast.
     */
    private static final int NORMALIZE_MULTIPLICATOR = 10;

    /**
     * Each returned inner list is one row. Every input photo lands in exactly one row: each pass
     * picks at least one photo.
     */
    public static List<List<GalleryNew.PhotoDescription>> packageIt(List<GalleryNew.PhotoDescription> imagesInformation, float maxNormalizedSize) {
        // Works on a copy because both the sort and calculateLevel's removals change the list, so
        // the caller's list is left as it was.
        List<GalleryNew.PhotoDescription> informations = new ArrayList<GalleryNew.PhotoDescription>(imagesInformation);
        Collections.sort(informations, new NonIncreasingHeightComparator());

        List<List<GalleryNew.PhotoDescription>> lines = new ArrayList<List<GalleryNew.PhotoDescription>>();

        // An empty input skips the loop and yields no rows.
        while (!informations.isEmpty()) {
            lines.add(calculateLevel(informations, maxNormalizedSize));
        }

        return lines;
    }

    private static List<GalleryNew.PhotoDescription> calculateLevel(List<GalleryNew.PhotoDescription> imagesInformation, float maxNormalizedSize) {
        int N = imagesInformation.size();
        // Capacity in tenths: a maxNormalizedSize of 2.35 gives 23.5, truncated to 23.
        int W = (int) (NORMALIZE_MULTIPLICATOR * maxNormalizedSize);
        // Index 0 of profit and weight is unused, so table row n refers to photo n-1.
        int[] profit = new int[N + 1];
        int[] weight = new int[N + 1];

        for (int n = 1; n <= N; n++) {
            GalleryNew.PhotoDescription information = imagesInformation.get(n - 1);
            // Value is the photo's normalized area, truncated to int: width 2.0 and height 1.5
            // give 3.
            profit[n] = (int) (information.getInformation().getNormalizeWidth() * information.getInformation().getNormalizeHeight());
            // Weight is in tenths and capped at the capacity, so a photo wider than the row can
            // still be picked on its own: width 3.0 with W 15 gives 30, stored as 15.
            weight[n] = (int) Math.min(information.getInformation().getNormalizeWidth() * NORMALIZE_MULTIPLICATOR, W);
        }

        // opt[n][w] holds the largest total area reachable with the first n photos within capacity
        // w; row 0 and column 0 stay 0. sol[n][w] records whether photo n is taken in that best
        // choice.
        int[][] opt = new int[N + 1][W + 1];
        boolean[][] sol = new boolean[N + 1][W + 1];

        for (int n = 1; n <= N; n++) {
            for (int w = 1; w <= W; w++) {
                int option1 = opt[n - 1][w];

                // MIN_VALUE marks photo n as not fitting, so Math.max falls back to skipping it.
                int option2 = Integer.MIN_VALUE;

                if (weight[n] <= w) {
                    option2 = profit[n] + opt[n - 1][w - weight[n]];
                }

                opt[n][w] = Math.max(option1, option2);
                // Taking a photo counts only when it is strictly better. On a tie the photo is
                // left for a later row, so a zero-area photo is never taken here.
                sol[n][w] = (option2 > option1);
            }
        }

        List<GalleryNew.PhotoDescription> result = new ArrayList<GalleryNew.PhotoDescription>();

        boolean[] take = new boolean[N + 1];
        // Walks back from the last photo at full capacity and subtracts the weight of each taken
        // photo. The row therefore lists its photos in reverse of their sorted order.
        for (int n = N, w = W; n > 0; n--) {
            if (sol[n][w]) {
                take[n] = true;
                w -= weight[n];
                result.add(imagesInformation.get(n - 1));
            } else {
                take[n] = false;
            }
        }

        // A pass that fits nothing (a photo with a zero side has area and width 0, a row narrower
        // than 0.1 has no capacity) places the first photo alone, so the pool still shrinks.
        if (result.isEmpty()) {
            result.add(imagesInformation.get(0));
        }

        // Shrinks the pool shared with packageIt; this is what ends its loop.
        imagesInformation.removeAll(result);

        return result;
    }
}
