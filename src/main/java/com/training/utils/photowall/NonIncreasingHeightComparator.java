/*
 * Orders photo descriptions by normalized height, lowest first; the sign is taken before the int
 * cast, so the result is only ever -1, 0 or 1.
 */
package com.training.utils.photowall;

import com.training.tracker.data.GalleryNew;

import java.util.Comparator;

public class NonIncreasingHeightComparator implements Comparator<GalleryNew.PhotoDescription> {
    @Override
    public int compare(GalleryNew.PhotoDescription lhs, GalleryNew.PhotoDescription rhs) {
        return (int) Math.signum(lhs.getInformation().getNormalizeHeight() - rhs.getInformation().getNormalizeHeight());
    }
}
