/*
 * Shows the signed-in user's evaluations as a paged list, fetched by POST with the user id and a
 * page number. Pull-to-refresh resets the page to 1 after a 500 ms delay, and load-more advances
 * it after 100 ms. Both paths go through addData. A successful first page replaces the list, and
 * later pages are appended to it. pageNum is the only paging state: it is stepped back whenever a
 * later page fails, so the next load-more asks for the same page again.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.EvaluateBean;
import com.sellavia.bake.cellview.EvaluationItem;
import com.sellavia.bake.common.BaseActivity;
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

public class MyEvaluationActivity extends BaseActivity {

    public static final String TAG = MyEvaluationActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRcvAdapter mAdapter = null;
    private ArrayList<EvaluateBean> mBeans = null;

    /**
     * Page currently requested or last loaded, counting from 1. The refresh and load-more
     * callbacks write it, and addData reads it. The response callbacks step it back on failure.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myevaluation);
        initView();

    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.evaluation_str));

        initSwipeRV();
        // Only shows the refresh state. onCreate makes no direct addData call.
        mSwipeRecyclerView.setRefreshing(true);
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(
                new RecycleViewDivider(ctx, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(ctx,
                        8), ContextCompat.getColor(ctx, R.color.color_line)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty,
                null));

        mBeans = new ArrayList<>();
        // The adapter starts out holding the same list object as mBeans. addData later passes
        // either a new server list or the grown mBeans through setData, so the adapter and the
        // field keep pointing at one list.
        mAdapter = new CommonRcvAdapter<EvaluateBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new EvaluationItem(ctx);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh always restarts from the first page, so the success branch
                        // replaces the list rather than appending.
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
                        // Incremented before the request. The failure paths undo this, so a failed
                        // page 3 leaves pageNum at 2 and the next load-more retries page 3.
                        pageNum++;
                        addData();
                    }
                }, 100);
            }
        });
    }

    private void addData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("p", pageNum + "");

        // The request is issued with TAG as well as the context, unlike the plain calls in the
        // other activity.
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/Order/commentList", TAG,
                params, new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ArrayList<EvaluateBean>> baseData = BaseDataUtil.getDataList
                                    (s, EvaluateBean.class);
                            if (baseData.status == 1) {
                                // pageNum is read when the response arrives, not when the request
                                // was made, so it reflects the latest refresh or load-more step.
                                if (pageNum == 1) {
                                    mAdapter.setData(mBeans = baseData.t);
                                } else {
                                    mBeans.addAll(baseData.t);
                                    mAdapter.setData(mBeans);
                                }
                                // Passes the current page and the size of the page just received,
                                // for example page 2 with 0 items. SwipeRecyclerView uses these to
                                // set its load-more footer state.
                                mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, pageNum, baseData.t
                                        .size());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(ctx, baseData.msg);
                                // Rolls back the load-more increment. Page 1 is never lowered, so
                                // pageNum stays at or above 1.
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
                            BaseData<ArrayList<EvaluateBean>> baseData = BaseDataUtil.getDataList
                                    (s, EvaluateBean.class);
                            if (baseData.status == 1) {
                                if (pageNum == 1) {
                                    mAdapter.setData(mBeans = baseData.t);
                                }
                                mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, pageNum, baseData.t
                                        .size());
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // Runs after the success or error callbacks. A request exception rolls
                        // back a load-more increment, and complete() always ends the refresh or
                        // load-more indicator.
                        if (e != null && pageNum > 1) pageNum--;
                        mSwipeRecyclerView.complete();
                    }
                });
    }

}
