/**
 * Stand-in for FlycoDialog's BasePopup (not served by any registry): a dialog placed at an anchor view, above it for
 * gravity TOP and below it otherwise, optionally centred on it; the position is worked out when it is shown.
 */
package com.flyco.dialog.widget.popup.base;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.flyco.dialog.widget.base.BaseDialog;

public abstract class BasePopup<T extends BasePopup<T>> extends BaseDialog<T> {
    private View anchor;
    private boolean alignCenter;
    private int gravity = Gravity.BOTTOM;

    public BasePopup(Context context) {
        super(context);
    }

    public abstract View onCreatePopupView();

    @Override
    public View onCreateView() {
        return onCreatePopupView();
    }

    @SuppressWarnings("unchecked")
    public T alignCenter(boolean alignCenter) {
        this.alignCenter = alignCenter;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T anchorView(View anchor) {
        this.anchor = anchor;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T gravity(int gravity) {
        this.gravity = gravity;
        return (T) this;
    }

    @Override
    protected void place(Window window) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        boolean above = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
        int room = above ? at[1] : dm.heightPixels - at[1] - anchor.getHeight();
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(room, View.MeasureSpec.AT_MOST));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mContentView.getMeasuredWidth();
        lp.height = mContentView.getMeasuredHeight();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = alignCenter ? Math.max(0, Math.min(at[0] + (anchor.getWidth() - lp.width) / 2, dm.widthPixels - lp.width)) : at[0];
        lp.y = above ? at[1] - lp.height : at[1] + anchor.getHeight();
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        window.setAttributes(lp);
    }
}
