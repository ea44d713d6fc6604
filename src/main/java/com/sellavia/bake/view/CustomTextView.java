package com.sellavia.bake.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings-style row built in code: [left image] left text (or top over bottom text) ... right text.
 * From XML (or its style) it reads only framework attributes: android:text, android:textSize and
 * android:textColor (left text), android:src (left image) and android:drawableRight (shown after
 * the right text, e.g. an arrow).
 * The setters take (text, hint): the hint shows while the text is empty.
 */
public class CustomTextView extends LinearLayout {

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.src, android.R.attr.text, android.R.attr.drawableRight};

    private ImageView leftIV;
    private TextView leftTopTv, leftBottomTv, rightTv;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float dp = getResources().getDisplayMetrics().density;

        leftIV = new ImageView(context);
        leftIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams ivLp = new LayoutParams((int) (40 * dp), (int) (40 * dp));
        ivLp.rightMargin = (int) (10 * dp);
        addView(leftIV, ivLp);

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(VERTICAL);
        leftTopTv = text(context, 15, 0xff333333);
        leftBottomTv = text(context, 12, 0xff999999);
        leftBottomTv.setVisibility(GONE);
        middle.addView(leftTopTv);
        middle.addView(leftBottomTv);
        addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightTv = text(context, 14, 0xff999999);
        rightTv.setCompoundDrawablePadding((int) (5 * dp));
        addView(rightTv);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        if (a.hasValue(0)) {
            leftTopTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        }
        if (a.hasValue(1)) {
            leftTopTv.setTextColor(a.getColorStateList(1));
        }
        Drawable src = a.getDrawable(2);
        leftIV.setImageDrawable(src);
        leftIV.setVisibility(src == null ? GONE : VISIBLE);
        leftTopTv.setText(a.getText(3));
        rightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, a.getDrawable(4), null);
        a.recycle();
    }

    private static TextView text(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private static void set(TextView tv, String text, String hint) {
        tv.setText(text);
        tv.setHint(hint);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * The left image, made visible (callers load a logo or avatar into it).
     */
    public ImageView getLeftIV() {
        leftIV.setVisibility(VISIBLE);
        return leftIV;
    }

    public void setLeftTv(String text, String hint) {
        set(leftTopTv, text, hint);
    }

    public void setLeftTopTv(String text, String hint) {
        set(leftTopTv, text, hint);
    }

    public void setLeftBottomTv(String text, String hint) {
        set(leftBottomTv, text, hint);
    }

    public void setRightTv(String text, String hint) {
        set(rightTv, text, hint);
    }
}
