/**
 * Stand-in for the TabView library (com.heima, not served by any registry): a bottom tab bar (icon above
 * text per tab) under a fragment container. Switching tabs hides the current fragment and adds or shows
 * the target, so fragment instances are kept. Views are built in code. The container has a fixed id, so the
 * screen can be recreated (rotation, a restored process): the fragments the FragmentManager brings back make way
 * for the ones given, and the tab that was showing is shown again.
 */
package com.heima.tabview.library;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TabView extends RelativeLayout {
    private static final int SEL_COLOR = 0xFFD35400;
    private static final int UNSEL_COLOR = 0xFF888888;
    /** The framework's id for a tab host's content: fixed, and unused elsewhere in the app. */
    private static final int CONTAINER_ID = android.R.id.tabcontent;
    /** Tab i's fragment is added with the tag TAG + i. */
    private static final String TAG = "tab";

    public interface OnTabChildClickListener {
        void onTabChildClick(int position, ImageView currentImageIcon, TextView currentTextView);
    }

    private int defaultPosition;
    private OnTabChildClickListener listener;
    private List<TabViewChild> children;
    private FragmentManager fragmentManager;
    private int current = -1;
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> texts = new ArrayList<>();
    private final Set<Fragment> added = new HashSet<>();

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabViewDefaultPosition(int position) {
        defaultPosition = position;
    }

    public void setOnTabChildClickListener(OnTabChildClickListener listener) {
        this.listener = listener;
    }

    public void setTabViewChild(List<TabViewChild> children, FragmentManager fragmentManager) {
        this.children = children;
        this.fragmentManager = fragmentManager;
        removeAllViews();
        icons.clear();
        texts.clear();
        Context ctx = getContext();
        float dp = getResources().getDisplayMetrics().density;

        LinearLayout bar = new LinearLayout(ctx);
        bar.setId(View.generateViewId());
        bar.setBackgroundColor(Color.WHITE);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (52 * dp));
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, barParams);

        FrameLayout container = new FrameLayout(ctx);
        container.setId(CONTAINER_ID);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(ABOVE, bar.getId());
        addView(container, containerParams);

        for (int i = 0; i < children.size(); i++) {
            LinearLayout tab = new LinearLayout(ctx);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(ctx);
            tab.addView(icon, new LinearLayout.LayoutParams((int) (26 * dp), (int) (26 * dp)));
            TextView text = new TextView(ctx);
            text.setText(children.get(i).text);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.addView(text);
            bar.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            icons.add(icon);
            texts.add(text);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) listener.onTabChildClick(position, icons.get(position), texts.get(position));
                }
            });
        }
        current = -1;
        select(dropRestored());
    }

    /**
     * Removes the tabs' fragments the FragmentManager restored, at once, before they make their views; answers the
     * tab that was showing, or the default.
     */
    private int dropRestored() {
        int shown = defaultPosition;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < children.size(); i++) {
            Fragment old = fragmentManager.findFragmentByTag(TAG + i);
            if (old == null) continue;
            if (!old.isHidden()) shown = i;
            ft.remove(old);
        }
        if (!ft.isEmpty()) ft.commitNow();
        return shown;
    }

    private void select(int position) {
        for (int i = 0; i < children.size(); i++) {
            TabViewChild child = children.get(i);
            icons.get(i).setImageResource(i == position ? child.selIconRes : child.unselIconRes);
            texts.get(i).setTextColor(i == position ? SEL_COLOR : UNSEL_COLOR);
        }
        if (position == current) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (current >= 0) ft.hide(children.get(current).fragment);
        Fragment target = children.get(position).fragment;
        if (added.add(target)) ft.add(CONTAINER_ID, target, TAG + position);
        else ft.show(target);
        ft.commit();
        current = position;
    }
}
