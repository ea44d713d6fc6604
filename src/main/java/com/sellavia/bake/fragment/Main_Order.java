/*
 * Shows the user's orders in four tabbed pages, each an Order_Item for one order type: ORDER_ALL,
 * ORDER_WAITPAY, ORDER_WAITD and ORDER_OK. init builds the tab titles and the page fragments in
 * matching order, hands both to MyFragmentAdapter and links the TabLayout to the ViewPager.
 */
package com.sellavia.bake.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellavia.bake.R;
import com.sellavia.bake.adapter.MyFragmentAdapter;
import com.sellavia.bake.common.BaseFragment;

import java.util.ArrayList;

/**
 * 首页_订单
 */

public class Main_Order extends BaseFragment {

    private ViewPager mViewPager = null;
    private TabLayout mTabStrip = null;
    private ArrayList<Fragment> mFragments = null;
    private MyFragmentAdapter mAdapter = null;
    private ArrayList<String> mTitle = null;

    public static Main_Order newInstance() {
        return new Main_Order();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_order, container, false);
    }

    @Override
    protected void findViewId() {
        // The top-bar title is set from a string resource.
        setTopTitle(getView(), getString(R.string.order_str));

        mTabStrip = (TabLayout) getView().findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) getView().findViewById(R.id.viewpager);
    }

    @Override
    protected void init() {
        // mTitle and mFragments are paired by index: tab i shows title i and the Order_Item of
        // that order type.
        mFragments = new ArrayList<>();
        mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.order_str1));
        mTitle.add(getString(R.string.order_str2));
        mTitle.add(getString(R.string.order_str3));
        mTitle.add(getString(R.string.order_str4));

        // The order of these adds must match the titles above. Swapping one line would label a tab
        // with the wrong order list.
        mFragments.add(Order_Item.newInstance(Order_Item.ORDER_ALL));
        mFragments.add(Order_Item.newInstance(Order_Item.ORDER_WAITPAY));
        mFragments.add(Order_Item.newInstance(Order_Item.ORDER_WAITD));
        mFragments.add(Order_Item.newInstance(Order_Item.ORDER_OK));

        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mAdapter = new MyFragmentAdapter(getChildFragmentManager(), mFragments, mTitle);
        mViewPager.setAdapter(mAdapter);
        // A limit equal to the page count (4) keeps every page alive, so switching tabs does not
        // rebuild an order list.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        // The tabs take their labels from the adapter, meaning the mTitle entries.
        mTabStrip.setupWithViewPager(mViewPager);
    }
}
