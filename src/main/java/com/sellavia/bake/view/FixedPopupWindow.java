package com.sellavia.bake.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow whose full-height drop-down stays below its anchor: from API 24 a MATCH_PARENT
 * height covers the whole screen, so the height is set to the space under the anchor.
 */
public class FixedPopupWindow extends PopupWindow {

    public FixedPopupWindow(Context context) {
        super(context);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
