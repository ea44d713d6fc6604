package com.sellavia.bake;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.heima.tabview.library.TabView;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.fragment.Main_Type;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends JobTest {

    @Test
    public void appStartsAndMainShowsFourTabs() {
        MainActivity main = start(MainActivity.class, null);
        assertTrue(main.getApplication() instanceof App);
        TabView tabs = (TabView) main.findViewById(R.id.tabView);
        for (String label : new String[]{"首页", "分类", "订单", "我的"}) assertNotNull(label, shownWithText(tabs, label));
        assertEquals(1, shown(main).size());
    }

    /** A recreated main screen (rotation, locale, a restored process) shows the tab it showed, once. */
    @Test
    public void mainScreenSurvivesRecreation() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        tap(c.get().findViewById(R.id.tabView), "分类");
        advance(600);
        settle();
        c.recreate();
        List<Fragment> shown = shown(c.get());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof Main_Type);
    }

    /** Recreated before the home tab's first load is due, the old tab's load is dropped and the new one's runs. */
    @Test
    public void mainScreenRecreatedBeforeItsFirstLoad() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.recreate();
        advance(600);
        settle();
        assertEquals("热销好货", text(c.get(), R.id.hotSubTitle));
    }

    private static List<Fragment> shown(MainActivity main) {
        List<Fragment> l = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) l.add(f);
        return l;
    }

    /** The tinted status bar lies over the window's top: title bars start below it, the shop's header image under it. */
    @Test
    public void titleBarsStartBelowTheStatusBar() {
        MainActivity main = start(MainActivity.class, null);
        int bar = main.getResources().getDimensionPixelSize(main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(bar > 0);
        assertEquals(bar, top((View) main.findViewById(R.id.ll_location).getParent()));
        Bundle b = new Bundle();
        b.putString("company_id", "1");
        ShopActivity shop = start(ShopActivity.class, b);
        assertEquals(0, top(shop.findViewById(R.id.appbar)));
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }
}
