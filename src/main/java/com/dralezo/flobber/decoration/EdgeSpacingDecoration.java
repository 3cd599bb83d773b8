/*
 * Gives each RecyclerView item the same spacing on all four sides, and doubles the top of the item
 * at layout position 0 unless the layout is a grid.
 */
package com.dralezo.flobber.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int bottom;
    private int left;
    private int right;
    private int top;

    public EdgeSpacingDecoration(int spacing){
        this.left = spacing;
        this.top = spacing;
        this.right = spacing;
        this.bottom = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
        // Neighbouring items sit bottom plus top apart, so spacing 8 leaves 16 between items;
        // doubling the first item's top to 16 gives the same gap above the list.
        if (parent.getChildLayoutPosition(view) == 0 && !(parent.getLayoutManager() instanceof GridLayoutManager)){
            outRect.top = top * 2;
        }else {
            outRect.top = top;
        }
    }
}
