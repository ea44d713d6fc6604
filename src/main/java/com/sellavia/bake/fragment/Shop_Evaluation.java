/*
 * Loads a member's shop reviews page by page from a remote endpoint and shows them in a
 * SwipeRecyclerView list. newInstance stores the member id in the fragment arguments, and initData
 * reads it back, builds the list and adapter, then asks the view to show its refreshing state. The
 * load listener is the only caller of addData. The shared pageNum field picks the page: the
 * refresh path resets it to 1 and the load-more path raises it. The network callbacks then replace
 * or extend mBeans based on it, and step pageNum back when a later page fails.
 */
package com.sellavia.bake.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ShopEvaluateBean;
import com.sellavia.bake.cellview.ShopEvaluationItem;
import com.sellavia.bake.common.LazyBaseFragment;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.RecycleViewDivider;
import com.sellavia.bake.view.SwipeRecyclerView;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kale.adapter.CommonRcvAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

public class Shop_Evaluation extends LazyBaseFragment{

    public static final String TAG = Shop_Evaluation.class.getSimpleName();
    private CommonRcvAdapter mAdapter = null;
    private ArrayList<ShopEvaluateBean> mBeans = null;
    private SwipeRecyclerView mSwipeRecyclerView;
    /**
     * One-based page index sent as the "p" parameter. It is raised before a load-more request is
     * sent and lowered again when that request fails, so the next load-more asks for the same
     * page.
     */
    private int pageNum = 1;
    private String member_id = "";

    public static Shop_Evaluation newInstance(String member_id) {
        Shop_Evaluation fg = new Shop_Evaluation();
        Bundle b = new Bundle();
        b.putString("member_id", member_id);
        fg.setArguments(b);
        return fg;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fg_shop_evaluation, container, false);
        return view;
    }

    @Override
    protected void initData()
    {
        // getArguments() is null for a fragment not built through newInstance, so this line
        // depends on that factory having stored the member id.
        member_id = getArguments().getString("member_id");

        initSwipeRV();

        // Nothing else in this file calls addData, so the first page can only arrive through the
        // onRefresh path of the listener registered in initSwipeRV.
        mSwipeRecyclerView.setRefreshing(true);
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) getView().findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(
                ctx, LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(ctx, 1), ContextCompat.getColor(ctx, R.color.color_line)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null));

        // The adapter starts on an empty list; the callbacks in addData later hand it the loaded
        // list through setData.
        mBeans = new ArrayList<>();
        mAdapter = new CommonRcvAdapter<ShopEvaluateBean>(mBeans) {

            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new ShopEvaluationItem(ctx);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mSwipeRecyclerView.setRefreshEnable(false);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener()
        {
            @Override
            public void onRefresh() {
                // The page number is changed inside the delayed runnable, so it only moves when
                // the request is actually sent, 500 ms after the refresh callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum = 1;
                        addData();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        addData();
                    }
                }, 100);
            }
        });
    }

    private void addData() {

        Map<String, String> params = new HashMap<>();
        params.put("member_id", member_id);
        // For example, after two load-more calls from page 1, pageNum is 3 and the request carries
        // p=3.
        params.put("p", "" + pageNum);

        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/Goods/commentByMember", TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response1) {
                try {
                    BaseData<ArrayList<ShopEvaluateBean>> baseData = BaseDataUtil.getDataList(response, ShopEvaluateBean.class);
                    if (baseData.status == 1)
                    {
                        // Page 1 replaces mBeans with the list object parsed from the response,
                        // and later pages append into that list. With 10 rows on page 1 and 4 on
                        // page 2, the list holds 14 rows.
                        if (pageNum == 1)
                        {
                            mBeans = baseData.t;
                            mAdapter.setData(mBeans);
                        }
                        else
                        {
                            mBeans.addAll(baseData.t);
                            mAdapter.setData(mBeans);
                        }

                        mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, pageNum, baseData.t.size());

                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        ToastUtils.show(ctx, baseData.msg);
                        // A status other than 1 shows the server's message and steps back from a
                        // later page so the next load-more retries it; page 1 stays at 1.
                        if (pageNum > 1) pageNum--;
                    }

                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    if (pageNum > 1) pageNum--;
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                super.onCacheSuccess(s, call);
                try {

                    // Cached text is parsed the same way, but only a first-page result is applied.
                    // For later pages the cached rows are not added, although loadMoreType still
                    // receives their count.
                    BaseData<ArrayList<ShopEvaluateBean>> baseData = BaseDataUtil.getDataList(s, ShopEvaluateBean.class);
                    if (baseData.status == 1)
                    {
                        if (pageNum == 1)
                        {
                            mBeans = baseData.t;
                            mAdapter.setData(mBeans);
                        }

                        mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, pageNum, baseData.t.size());

                        mAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Runs after the request ends either way. An error passed here also rolls back a
                // later page, and complete() is called whichever way the request ended.
                if (e != null && pageNum > 1) pageNum--;
                mSwipeRecyclerView.complete();
            }
        });

    }
}
