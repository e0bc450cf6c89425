package com.velsavo.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid whose lines are as deep as a span is wide, so single-span cells are square and an item
 * spanning several columns is a banner one cell deep.
 */
public class SquareGridLayoutManager extends GridLayoutManager {

    private final Rect mInsets = new Rect();

    public SquareGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Every child is added before the grid measures it, so its depth is set here from the span
     * size less its own decorations and margins.
     */
    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        calculateItemDecorationsForChild(child, mInsets);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        if (getOrientation() == VERTICAL) {
            int span = (getWidth() - getPaddingLeft() - getPaddingRight()) / getSpanCount();
            lp.height = span - mInsets.left - mInsets.right - lp.leftMargin - lp.rightMargin;
        } else {
            int span = (getHeight() - getPaddingTop() - getPaddingBottom()) / getSpanCount();
            lp.width = span - mInsets.top - mInsets.bottom - lp.topMargin - lp.bottomMargin;
        }
    }
}
