/*
 * Adds the same spacing to the left and right of each RecyclerView item and leaves top and bottom
 * unwritten.
 */
package com.dralezo.flobber.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration{

    private int left;
    private int right;

    public HorizontalSpacingDecoration(int spacing){
        this.left = spacing;
        this.right = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items placed side by side end up right plus left apart, which is twice the spacing.
        outRect.left = left;
        outRect.right = right;
    }
}
