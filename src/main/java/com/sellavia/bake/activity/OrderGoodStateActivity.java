/*
 * Lists the goods of one order, whose id comes from the launching intent, and lets the user toggle
 * each item's selection by tapping it. The confirm button joins the selected goods ids and posts
 * them with type "1" to update the order goods. The activity closes when the server reports status
 * 1. The list itself is loaded with type "0", and there is no paging: load-more is disabled, and a
 * refresh reloads the whole list. mBeans is the list shared by the adapter, the tap handler and
 * getSelectGoods, and selection lives in each bean's isSelect flag.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.OrderBean;
import com.sellavia.bake.cellview.OrderGoodStateItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.listener.OnItemClickListener;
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

/**
 * 查看选择收货
 */

public class OrderGoodStateActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = OrderGoodStateActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRcvAdapter mAdapter = null;
    /**
     * Replaced by each successful load with the server's list, which resets every isSelect flag to
     * whatever the server sent.
     */
    private ArrayList<OrderBean.GoodsListBean> mBeans = null;
    /**
     * Read once in onCreate and sent with both the list request and the update request.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordergoodstate);

        order_id = getIntentFromBundle("order_id");
        initView();

        // Loads directly instead of waiting for a refresh callback. The request's onAfter calls
        // complete() to clear the refresh state set in initView.
        addData();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.goodstate_str));

        findViewById(R.id.btn_login).setOnClickListener(this);

        initSwipeRV();
        mSwipeRecyclerView.setRefreshing(true);
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(
                new RecycleViewDivider(ctx, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(ctx,
                        1), ContextCompat.getColor(ctx, R.color.color_line)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty,
                null));
        // Item rows only change their contents, not their size, so the RecyclerView can skip
        // re-measuring itself.
        mSwipeRecyclerView.getRecyclerView().setHasFixedSize(true);
        mBeans = new ArrayList<>();
        mAdapter = new CommonRcvAdapter<OrderBean.GoodsListBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new OrderGoodStateItem(ctx, new OnItemClickListener<OrderBean.GoodsListBean>() {
                    @Override
                    public void onItemClick(int clickType, int currentP, OrderBean.GoodsListBean data) {
                        // Flips the flag on the bean held in mBeans, so getSelectGoods sees the
                        // change. The full notify redraws the row with its new state.
                        data.isSelect = !data.isSelect;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Everything arrives in one response, so there is no next page to request.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh simply reloads the full list after 500 ms, which discards any current
                // selections.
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

    private void addData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", order_id);
        params.put("type", "0");

        HttpUtils.requestPostForOkGo(ctx,ctx, "https://shop.example/Home/Order/orderGoods", params,
                new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ArrayList<OrderBean.GoodsListBean>> baseData = BaseDataUtil
                                    .getDataList(s, OrderBean.GoodsListBean.class);
                            if (baseData.status == 1) {
                                mAdapter.setData(mBeans = baseData.t);
                                mAdapter.notifyDataSetChanged();
                                // Once goods are shown, pull-to-refresh is turned off, so a reload
                                // cannot replace the list and its isSelect flags. It stays on only
                                // when the order came back empty.
                                mSwipeRecyclerView.setRefreshEnable(mBeans.size() == 0);
                            } else {
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.show(ctx, getString(R.string.app_str7));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        mSwipeRecyclerView.complete();
                    }
                });
    }

    /**
     * Builds the selected goods ids in list order, separated by ";". For example, selecting goods
     * 12 and 15 gives "12;" then "12;15;", and trimming the last char leaves "12;15". With nothing
     * selected, it returns "", which onClick treats as "no selection".
     */
    private String getSelectGoods() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mBeans.size(); i++) {
            if (mBeans.get(i).isSelect) {
                stringBuilder.append(mBeans.get(i).goods_id);
                stringBuilder.append(";");
            }
        }
        // Guard so the trim never runs on an empty builder, which would throw.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The selection is recomputed here and again in goShouHuo, and both calls see the
                // same flags on the UI thread.
                if (getSelectGoods().isEmpty()){
                    ToastUtils.show(ctx,getString(R.string.goodstate_str2));
                }else {
                    goShouHuo();
                }
                break;
        }
    }

    private void goShouHuo() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", order_id);
        params.put("type", "1");
        params.put("goods_id", getSelectGoods());
        // The loading view is shown before the request, and hideLoading in onAfter hides it
        // whatever the outcome.
        showLoading();

        HttpUtils.requestPostForOkGo(ctx, ctx,"https://shop.example/Home/Order/updateOrderGoodsType", params,
                new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData baseData = BaseDataUtil.getDataNull(s);
                            // The server message is shown for both success and failure statuses.
                            // Only status 1 closes the screen, so the user can change the
                            // selection and retry.
                            ToastUtils.show(ctx, baseData.msg);
                            if (baseData.status == 1){
                                finish();
                            }
                        } catch (Exception e) {
                            ToastUtils.show(ctx, getString(R.string.app_str7));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideLoading();
                    }
                });
    }

}
