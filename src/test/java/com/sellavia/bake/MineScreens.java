package com.sellavia.bake;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.fragment.Main_Mine;
import com.sellavia.bake.view.SwipeRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;

/** What the address and "我的" tests do on screen: open 我的 entries and the screens they start, read list rows. */
final class MineScreens {
    private MineScreens() {
    }

    /** Builds (and runs up to resumed) the activity a screen started with this intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) {
        assertNotNull("nothing started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The started main screen with its 我的 tab shown. */
    static MainActivity mineTab() {
        MainActivity main = JobTest.start(MainActivity.class, null);
        View tab = JobTest.shownWithText(main.getWindow().getDecorView(), "我的");
        ((View) tab.getParent()).performClick();
        JobTest.idle();
        return main;
    }

    /** Taps the view with this id on the 我的 tab. */
    static void tapMine(MainActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Main_Mine) f.getView().findViewById(id).performClick();
        JobTest.idle();
    }

    /** Opens the 我的 entry with this id as a user does and returns the screen it started. */
    static <T extends Activity> T fromMine(int id) {
        MainActivity main = mineTab();
        tapMine(main, id);
        return MineScreens.<T>open(JobTest.nextStarted(main)).get();
    }

    // ---- lists ----

    private static RecyclerView list(Activity a) {
        RecyclerView rv = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /** Rows of the screen's list, without the load-more footer. */
    static int rows(Activity a) {
        RecyclerView.Adapter ad = list(a).getAdapter();
        int n = 0;
        for (int i = 0; i < ad.getItemCount(); i++) if (ad.getItemViewType(i) != Integer.MIN_VALUE) n++;
        return n;
    }

    static View row(Activity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /** The load-more footer's text ("" when there is none). */
    static String footer(Activity a) {
        RecyclerView rv = list(a);
        int last = rv.getAdapter().getItemCount() - 1;
        if (last < 0 || rv.getAdapter().getItemViewType(last) != Integer.MIN_VALUE) return "";
        return ((TextView) rv.findViewHolderForAdapterPosition(last).itemView).getText().toString();
    }

    /** Lets a list's delayed refresh start and waits until it shows n rows. */
    static void awaitRows(final Activity a, final int n) {
        JobTest.advance(500);
        JobTest.await(() -> rows(a) == n);
    }
}
