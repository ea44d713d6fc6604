/*
 * Builds one styled TextView per Tag and arranges them left to right, wrapping a tag onto a new
 * row when it would pass the right padding. onMeasure and onLayout share place, so the measured
 * height and the final positions come from the same walk.
 */
package com.sellavia.bake.view.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavia.bake.R;

import java.util.List;

/**
 * Flow layout of clickable tags: each tag is a rounded TextView, wrapped onto new rows as needed.
 */
public class TagListView extends ViewGroup {

    private OnTagClickListener listener;
    /**
     * Display density, used to turn dp sizes into pixels for padding, gaps and corner radius.
     */
    private float dp;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public interface OnTagClickListener {
        void onTagClick(String tagstr, Tag tag);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all tag views with one per entry of tags.
     */
    public void setTags(List<Tag> tags) {
        // Clearing first means repeated calls replace the tags rather than append to them.
        removeAllViews();
        for (final Tag tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag.title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_sub));
            tv.setPadding((int) (12 * dp), (int) (5 * dp), (int) (12 * dp), (int) (5 * dp));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(ContextCompat.getColor(getContext(), R.color.white));
            // The stroke width is 1 raw pixel, not scaled by density.
            bg.setStroke(1, ContextCompat.getColor(getContext(), R.color.color_line));
            bg.setCornerRadius(15 * dp);
            tv.setBackground(bg);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at click time, so one set after setTags still
                        // receives clicks.
                        listener.onTagClick(tag.title, tag);
                    }
                }
            });
            addView(tv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever its mode; with size 0, every tag after
        // the first wraps onto its own row.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        // The content height plus vertical padding is clamped to the parent's limit by
        // resolveSize.
        int height = place(width, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Walks the children row by row (8dp gaps), laying them out if asked; returns the content height.
     */
    private int place(int width, boolean layout) {
        int gap = (int) (8 * dp);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A tag wraps only when it is not first in its row, so a tag wider than the row sits
            // alone and overflows. With a 16px gap, no padding, width 300 and tags 120 wide, x
            // goes 0, then 136, then 272+120 passes 300, so the third tag starts row two.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        // Height from the top of the first row to the bottom of the last, without padding; 0 when
        // there are no children.
        return y + rowHeight - getPaddingTop();
    }
}
