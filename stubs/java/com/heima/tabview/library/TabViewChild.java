/** Stand-in for the TabView library (com.heima, not served by any registry): one bottom tab and its fragment. */
package com.heima.tabview.library;

import android.support.v4.app.Fragment;

public class TabViewChild {
    final int selIconRes;
    final int unselIconRes;
    final String text;
    final Fragment fragment;

    public TabViewChild(int selIconRes, int unselIconRes, String text, Fragment fragment) {
        this.selIconRes = selIconRes;
        this.unselIconRes = unselIconRes;
        this.text = text;
        this.fragment = fragment;
    }
}
