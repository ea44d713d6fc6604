/*
 * Shows a ViewPager page's view at once but calls initData() only once the page is both visible
 * and has its view. onActivityCreated and setUserVisibleHint both call lazyLoad(), so the hint may
 * arrive before or after the view exists. A support Fragment's visible hint is true by default, so
 * outside a pager initData() runs straight from onActivityCreated. The fragment also keeps one
 * progress HUD, created on first use.
 */
package com.sellavia.bake.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.svprogresshud.SVProgressHUD;

/**
 * ViewPager page that builds its view at once but runs initData() only once, when the page is
 * first visible with its view created (the visible hint may arrive before onCreateView).
 */
public abstract class LazyBaseFragment extends Fragment {

    protected Activity ctx;
    /**
     * Set once the view exists and never cleared; lazyLoad() does nothing while it is false.
     */
    private boolean isViewCreated = false;
    /**
     * Latches after the first initData(), so later visibility changes do not load again.
     */
    private boolean isLoaded = false;
    private SVProgressHUD mHUD = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        // All three conditions must hold. For example, a hint of true that arrives before
        // onCreateView is ignored here, and the call from onActivityCreated then loads.
        if (isViewCreated && !isLoaded && getUserVisibleHint()) {
            isLoaded = true;
            initData();
        }
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    public void showLoading() {
        // Built lazily with the host activity and reused, so repeated calls share one HUD.
        if (mHUD == null) {
            mHUD = new SVProgressHUD(ctx);
        }
        // Avoids opening a second status over one already shown.
        if (!mHUD.isShowing()) {
            mHUD.showWithStatus("加载中...", SVProgressHUD.SVProgressHUDMaskType.Clear);
        }
    }

    public void hideLoading() {
        // Safe to call before showLoading(); with no HUD, or none showing, it does nothing.
        if (mHUD != null && mHUD.isShowing()) {
            mHUD.dismiss();
        }
    }
}
