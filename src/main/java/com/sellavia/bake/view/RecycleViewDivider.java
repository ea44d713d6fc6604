/*
 * Item decoration that reserves dividerHeight pixels after each item in getItemOffsets and paints
 * a filled rectangle into that gap in onDraw. Both methods make the same orientation check, so the
 * reserved space and the painted area stay in step.
 */
package com.sellavia.bake.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellavia.bake.R;

/**
 * Divider for a LinearLayoutManager list. orientation is the list's direction: VERTICAL draws a
 * full-width line under each item, HORIZONTAL a full-height line to the right of each item.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private int orientation;
    private int dividerHeight = 1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Light grey divider, 1px unless setDividerHeight is called.
     */
    public RecycleViewDivider(Context context, int orientation) {
        this(context, orientation, 1, ContextCompat.getColor(context, R.color.bg));
    }

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns this so the call can be chained onto construction; the new height takes effect only
     * when the list next lays out and draws.
     */
    public RecycleViewDivider setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation value other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts past the child's margin and follows its translationY, so it
                // moves with items during animations. For example, bottom 100, bottomMargin 4,
                // translation 0 and height 2 paint rows 104 to 106.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                // Spans the list's width inside its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerHeight, paint);
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + dividerHeight, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
