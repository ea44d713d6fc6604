package com.sellavia.bake;

import android.support.v4.app.Fragment;

import com.heima.tabview.library.TabView;

import org.junit.Test;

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
        int fragments = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) fragments++;
        assertEquals(1, fragments);
    }
}
