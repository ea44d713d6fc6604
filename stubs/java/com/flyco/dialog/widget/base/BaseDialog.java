/**
 * Stand-in for FlycoDialog's BaseDialog (not served by any registry): a title-less Dialog on a transparent window
 * showing onCreateView(), sized to a fraction of the screen width, with optional enter/exit animations of its content.
 * The list dialogs build their list with list(): its layout animation and row-click listener are set here.
 */
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnOperItemClickL;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    protected View mContentView;
    private float widthScale = 1;
    private BaseAnimatorSet showAnim, dismissAnim;
    private boolean dimEnabled = true, dismissing;
    private LayoutAnimationController lac;
    private OnOperItemClickL listener;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the content; called once, on the first show. */
    public abstract View onCreateView();

    /** Called on every show, after the content exists. */
    public abstract void setUiBeforShow();

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        this.showAnim = showAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        this.dismissAnim = dismissAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T layoutAnimation(LayoutAnimationController lac) {
        this.lac = lac;
        return (T) this;
    }

    /** Looked up at click time, so it may be set after show(). */
    public void setOnOperItemClickL(OnOperItemClickL listener) {
        this.listener = listener;
    }

    /** Shows with the given window animation style. */
    public void show(int animStyle) {
        getWindow().setWindowAnimations(animStyle);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = onCreateView();
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
        if (!dimEnabled) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        place(getWindow());
        if (showAnim != null) showAnim.playOn(mContentView, null);
    }

    /** Sizes (and places) the window before it appears. */
    protected void place(Window window) {
        window.setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * widthScale),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** With a dismiss animation the window closes when it ends. */
    @Override
    public void dismiss() {
        if (dismissAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (dismissing) return;
        dismissing = true;
        dismissAnim.playOn(mContentView, new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                BaseDialog.super.dismiss();
            }
        });
    }

    protected int dp(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A rounded solid background. */
    protected GradientDrawable round(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(6));
        return d;
    }

    /** A list of the adapter's rows with the layout animation; a row click goes to the OnOperItemClickL. */
    protected ListView list(ListAdapter adapter) {
        ListView list = new ListView(mContext);
        list.setAdapter(adapter);
        list.setLayoutAnimation(lac);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onOperItemClick(parent, view, position, id);
            }
        });
        return list;
    }

    /** A padded text row with the given colour, size in sp and gravity. */
    protected TextView text(String s, int color, float sp, int gravity) {
        TextView t = new TextView(mContext);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(sp);
        t.setGravity(gravity);
        t.setPadding(dp(16), dp(12), dp(16), dp(12));
        return t;
    }
}
