/*
 * Snaps a RecyclerView so that a child lines up with the start or end edge of the padded list
 * area, chosen by a mode number. Any other mode falls back to LinearSnapHelper's centre snapping.
 * The SnapHelper machinery first calls findSnapView to pick a child and then
 * calculateDistanceToFinalSnap for the x and y scroll that puts it in place. Both methods branch
 * on the same mode. The edge searches work only with a LinearLayoutManager and return null
 * otherwise, which means no snap. One horizontal and one vertical OrientationHelper are cached and
 * reused across calls.
 */
package com.dralezo.flobber.helper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class EdgeSnapHelper extends LinearSnapHelper {
    // Orientation helpers are lazily created per LayoutManager.
    @Nullable
    private OrientationHelper verticalHelper;
    @Nullable
    private OrientationHelper horizontalHelper;

    // 2: snap to the start edge, 3: snap to the end edge, otherwise default snapping.
    private int mode = 2;

    /**
     * This is the only constructor, so the field initializer of 2 is always replaced by the
     * argument.
     */
    public EdgeSnapHelper(int mode) {
        this.mode = mode;
    }

    /**
     * Returns {x, y} offsets that move the target's decorated end onto the padded end edge. An
     * axis the layout cannot scroll gets 0.
     */
    private int[] computeEndDistances(@NonNull RecyclerView.LayoutManager layoutManager,
                                      @NonNull View targetView) {

        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromEnd(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceFromEnd(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {

        if (mode == 2) {
            return this.computeStartDistances(layoutManager, targetView);
        } else if (mode == 3) {
            return this.computeEndDistances(layoutManager, targetView);
        } else {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
    }

    private int[] computeStartDistances(@NonNull RecyclerView.LayoutManager layoutManager,
                                        @NonNull View targetView) {

        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceFromStart(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * The result is positive when the view's end lies past the padded end edge. For example, an
     * end of 1100 against an edge of 1040 gives 60, a forward scroll of 60 pixels.
     */
    private int distanceFromEnd(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper orientation) {

        // x = targetView ViewHolder X position
        // + targetView ViewHolder bredd

        return orientation.getDecoratedEnd(targetView) - orientation.getEndAfterPadding() /*parent width */;
    }

    private int distanceFromStart(@NonNull RecyclerView.LayoutManager layoutManager,
                                  @NonNull View targetView, OrientationHelper orientation) {
        // Example: a child starting at -40 with start padding 16 gives -56, a backward scroll of
        // 56 pixels that puts it flush with the padding.
        return orientation.getDecoratedStart(targetView) - orientation.getStartAfterPadding();
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {

        if (mode == 2) {
            return findSnapViewAtStart(layoutManager);

        } else if (mode == 3) {
            return findSnapViewAtEnd(layoutManager);

        } else {
            return super.findSnapView(layoutManager);
        }
    }


    /**
     * Vertical is checked first, so a layout that scrolls both ways picks its snap child along the
     * vertical axis only.
     */
    private View findSnapViewAtStart(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            // Use vertical helper
            return findNearestToStart(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {

            // Horisontellt
            return findNearestToStart(layoutManager, getHorizontalHelper(layoutManager));
        }

        // Returning null tells the SnapHelper there is nothing to snap to, so no snap scroll is
        // started.
        return null;
    }


    private View findSnapViewAtEnd(RecyclerView.LayoutManager layoutManager)
    {
        if (layoutManager.canScrollVertically()) {
            // Vertikal helper
            return findNearestToEnd(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            // Horisontellt helper
            return findNearestToEnd(layoutManager, getHorizontalHelper(layoutManager));
        }

        return null;
    }
    /**
     * Caches the first helper it makes. A later call with a different LayoutManager still gets
     * that first helper.
     */
    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Picks the child whose decorated start is closest to the padded start edge. If that child is
     * the first attached one, there is a tail case: the last adapter item is visible, the first
     * child starts before 0, and the last child's midpoint is before the layout end. In that case
     * the last child is returned instead, so the list is not pulled back toward its head while the
     * tail is in view.
     */
    @Nullable
    private View findNearestToStart(RecyclerView.LayoutManager layoutManager,
                                    OrientationHelper helper) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return null;
        }

        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View nearestView = null;
        final int start = helper.getStartAfterPadding();

        // Starting at MAX_VALUE ensures the first child checked always becomes the first pick.
        int absDistance = Integer.MAX_VALUE;

// Sök efter vyn som måste vara så nära startpositionen som möjligt
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);

            final int distance = childStart - start;
            // The comparison is strict, so on a tie the earlier child stays. For example, starts
            // at -50 and 50 both give a distance of 50, and the first child is kept.
            if (absDistance > Math.abs(distance)) {
                absDistance = Math.abs(distance);
                nearestView = child;
            }
        }

        View firstView =layoutManager.getChildAt(0);

        if (firstView != nearestView) {
            return nearestView;
        }

        int firstStart = helper.getDecoratedStart(firstView);

        // This is the adapter position of the last visible item. It is compared below with the
        // item count to tell whether the list end is on screen.
        int lastPos = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();

        View lastView = layoutManager.getChildAt(childCount -1);

        int lastMidpoint = helper.getDecoratedStart(lastView) + (helper.getDecoratedMeasurement(lastView) / 2 );

        boolean isEnd = lastPos == layoutManager.getItemCount() - 1;
        if (isEnd && firstStart < 0 && lastMidpoint < helper.getEnd()) {
            return lastView;
        }

        return nearestView;
    }

    /**
     * Works like the start search but measures against the padded end edge, and it has extra
     * exits. It returns null when the last completely visible position is 0. It keeps the nearest
     * child when that child is the last attached one and is also the last completely visible item.
     * Otherwise, if adapter item 0 is visible, the first child starts before 0 and its midpoint is
     * past the padded start, the first child is returned instead.
     */
    @Nullable
    private View findNearestToEnd(RecyclerView.LayoutManager layoutManager,
                                  OrientationHelper helper) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return null;
        }
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;

        int findLastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        // A value of 0 means only the first item is fully on screen. Returning null then cancels
        // the end snap.
        if (findLastCompletelyVisibleItemPosition == 0) {
            return null;
        }

        View nearestView = null;
        final int end = helper.getEndAfterPadding();

        int absDistance = Integer.MAX_VALUE;
// Sök efter vyn som måste vara så nära slutpositionen som möjligt
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            final int childEnd = helper.getDecoratedEnd(child);

            final int distance = Math.abs(childEnd - end);
            // The comparison is strict, so on ties the earlier child is kept, as in the start
            // search.
            if (distance < absDistance) {
                absDistance = distance;
                nearestView = child;
            }
        }

        View lastView = layoutManager.getChildAt(layoutManager.getChildCount() -1);

         if (lastView != nearestView) {
              return nearestView;
         }

        // This point is reached only when the nearest child is the last attached one. If that
        // child is also the last completely visible item, it is kept.
        if (((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getPosition(nearestView)) {
            return nearestView;
        }
        View firstView = layoutManager.getChildAt(0);

        int firstStart = helper.getDecoratedStart(firstView);
        boolean isFirst =((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition() == 0;
        int firstMidpoint = helper.getDecoratedStart(firstView) + (helper.getDecoratedMeasurement(firstView) / 2 );
        if (isFirst &&  firstStart< 0 && firstMidpoint > helper.getStartAfterPadding()) {
            return firstView;
        }

        return nearestView;
    }

}
