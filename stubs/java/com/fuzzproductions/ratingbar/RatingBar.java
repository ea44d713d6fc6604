/**
 * Stand-in for the fuzzproductions RatingBar (not served by any registry): five drawn stars filled up to the rating
 * (a fraction fills that part of a star). Unless the framework attribute android:isIndicator is true, a tap or drag
 * sets the rating in steps of 0.5.
 */
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingBar extends View {
    /**
     * The star count is fixed at five here, unlike the library, which takes a number of stars.
     */
    private static final int STARS = 5;
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG), filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final boolean indicator;
    private final float gap;
    private float rating, size;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the framework attribute android:isIndicator is read; the library's own attributes,
        // such as star drawables, star size and step size, are not read. Stars are drawn from a
        // path, and a touch always rounds up to the next half star.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.isIndicator});
        indicator = a.getBoolean(0, false);
        a.recycle();
        gap = 4 * getResources().getDisplayMetrics().density;
        empty.setColor(0xFFDDDDDD);
        filled.setColor(0xFFFFB400);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float s = 20 * getResources().getDisplayMetrics().density;
        setMeasuredDimension(
                resolveSize((int) (STARS * s + (STARS - 1) * gap) + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize((int) s + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        size = Math.min(h - getPaddingTop() - getPaddingBottom(),
                (w - getPaddingLeft() - getPaddingRight() - (STARS - 1) * gap) / STARS);
        star.reset();
        float r = size / 2;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * (i / 5.0 - 0.5);
            float len = i % 2 == 0 ? r : r * 0.4f;
            float x = r + len * (float) Math.cos(angle), y = r * 1.1f + len * (float) Math.sin(angle);
            if (i == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STARS; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (size + gap), getPaddingTop());
            canvas.drawPath(star, empty);
            float part = Math.min(1, rating - i);
            if (part > 0) {
                canvas.clipRect(0, 0, size * part, size);
                canvas.drawPath(star, filled);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled() || size <= 0) return super.onTouchEvent(event);
        float x = event.getX() - getPaddingLeft();
        int i = (int) Math.floor(x / (size + gap));
        float part = Math.max(0, Math.min(1, (x - i * (size + gap)) / size));
        setRating(i + (float) Math.ceil(part * 2) / 2);
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
