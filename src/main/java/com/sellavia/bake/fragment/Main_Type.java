/*
 * Shows product categories in a two-column grid loaded from the server, with a top-bar search icon
 * that opens SearchActivity. init sets up the list and turns on its refresh indicator. The refresh
 * listener waits 500 ms and calls addData. addData handles both a cached and a network response
 * the same way: on status 1, the list becomes the adapter data, mBeans and the App's type list.
 * onAfter then ends the refresh.
 */
package com.sellavia.bake.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.SearchActivity;
import com.sellavia.bake.bean.MainTypeBean;
import com.sellavia.bake.cellview.MainTypeItem;
import com.sellavia.bake.common.BaseFragment;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.SpaceItemDecoration;
import com.sellavia.bake.view.SwipeRecyclerView;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import kale.adapter.CommonRcvAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 首页_分类
 */
public class Main_Type extends BaseFragment implements View.OnClickListener {

    private SwipeRecyclerView mSwipeRecyclerView = null;
    private CommonRcvAdapter mAdapter = null;
    /**
     * mBeans begins as the empty list given to the adapter, and each successful load replaces it
     * with the server's list.
     */
    private ArrayList<MainTypeBean> mBeans = null;

    public static Main_Type newInstance() {
        return new Main_Type();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_type, container, false);
    }

    @Override
    protected void findViewId() {
        setTopTitle(getView(), getString(R.string.type_str));
        // 查询条件
        setTopRightImg(getView(), R.mipmap
                .search_writebg).setOnClickListener(this);
    }

    @Override
    protected void init() {
        initSwipeRV();
        // The list opens with the refresh indicator already showing. The refresh listener set in
        // initSwipeRV performs the load.
        mSwipeRecyclerView.setRefreshing(true);
    }

    // 获取菜单
    private void addData() {
        // The request sends no parameters and passes "goodtypes" as an extra argument to
        // HttpUtils.
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/Goods/classList", "goodtypes",
                null, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ArrayList<MainTypeBean>> baseData = BaseDataUtil
                                    .getDataList(s, MainTypeBean.class);
                            if (baseData.status == 1) {
                                // The assignment inside the call updates mBeans and hands the same
                                // list object to the adapter, so the field and the adapter data
                                // stay identical.
                                mAdapter.setData(
                                        mBeans = baseData.t
                                );
                                mAdapter.notifyDataSetChanged();
                                // 存入缓存
                                App.getInstance().setTypeList(mBeans);
                            } else ToastUtils.show(ctx, baseData.msg);
                        } catch (Exception e) {
                            // A response that cannot be parsed shows the generic app_str7 message.
                            // A status other than 1 shows the server's msg instead.
                            ToastUtils.show(ctx, getString(R.string
                                    .app_str7));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        // A cached copy is applied just like a network result, so the grid can
                        // fill before the request finishes. Failures here stay silent.
                        super.onCacheSuccess(s, call);
                        try {
                            BaseData<ArrayList<MainTypeBean>> baseData =
                                    BaseDataUtil.getDataList(s, MainTypeBean
                                            .class);
                            if (baseData.status == 1) {
                                mAdapter.setData(
                                        mBeans = baseData.t
                                );
                                mAdapter.notifyDataSetChanged();
                                // 存入缓存
                                App.getInstance().setTypeList(mBeans);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // complete() ends the refresh after both success and failure.
                        mSwipeRecyclerView.complete();
                    }
                });
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) getView().findViewById(R
                .id.swipeRefreshLayout);
        // The grid shows two categories per row.
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new
                GridLayoutManager(getActivity(), 2));
        // The 8 dp spacing is converted to pixels for the current screen density.
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new
                SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 8f)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_empty, null));
        mSwipeRecyclerView.getRecyclerView().setHasFixedSize(true);

        mBeans = new ArrayList<>();
        // Every row uses a MainTypeItem, whatever type value the adapter passes in.
        mAdapter = new CommonRcvAdapter<MainTypeBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new MainTypeItem(ctx);
            }
        };
        mAdapter.setHasStableIds(true);

        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Load-more is switched off, which is why onLoadMore below is empty.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // The 500 ms delay sits between the pull and the start of addData.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addData();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The search icon is the only view whose click is handled here.
        switch (v.getId()) {
            // 查询
            case R.id.tb_rightiv:
                IntentUtil.startActivity(getActivity(), SearchActivity.class);
                break;
        }
    }
}
