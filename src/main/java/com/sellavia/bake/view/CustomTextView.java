package com.sellavia.bake.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavia.bake.R;

/**
 * A settings-style row built in code: [left image] left text (or top over bottom text) ... right text.
 * From XML (or its style) it reads only framework attributes: android:text, android:textSize and
 * android:textColor (left text).
 * The setters take (text, hint): the hint shows while the text is empty.
 */
public class CustomTextView extends LinearLayout {

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private ImageView leftIV;
    private TextView leftTopTv, leftBottomTv, rightTv;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float dp = getResources().getDisplayMetrics().density;

        leftIV = new ImageView(context);
        leftIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        leftIV.setVisibility(GONE);
        LayoutParams ivLp = new LayoutParams((int) (40 * dp), (int) (40 * dp));
        ivLp.rightMargin = (int) (10 * dp);
        addView(leftIV, ivLp);

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(VERTICAL);
        leftTopTv = text(context, 15, R.color.text);
        leftBottomTv = text(context, 12, R.color.text_sub);
        leftBottomTv.setVisibility(GONE);
        middle.addView(leftTopTv);
        middle.addView(leftBottomTv);
        addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightTv = text(context, 14, R.color.text_sub);
        addView(rightTv);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        if (a.hasValue(0)) {
            leftTopTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        }
        if (a.hasValue(1)) {
            leftTopTv.setTextColor(a.getColorStateList(1));
        }
        leftTopTv.setText(a.getText(2));
        a.recycle();
    }

    private static TextView text(Context context, int sp, int colorRes) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(ContextCompat.getColor(context, colorRes));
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
