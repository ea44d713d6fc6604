/*
 * Shows the current user's message list in a swipe-to-refresh list. initSwipeRV binds an adapter
 * over mBeans, turns load-more off and sets the refreshing state; each refresh waits briefly and
 * then calls addData, which posts the user id and replaces the whole list with the server's reply.
 * There is no paging, since every successful load swaps in the full returned list. The refresh
 * indicator is ended in onAfter whether or not the request worked.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.MessageBean;
import com.sellavia.bake.cellview.MessageItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.ToastUtils;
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
 * 消息中心
 */
public class MessageActivity extends BaseActivity {

    private SwipeRecyclerView mSwipeRecyclerView;  //RecyclerView
    private CommonRcvAdapter mAdapter = null;      //适配器
    /**
     * Replaced as a whole on each successful load rather than appended to.
     */
    private ArrayList<MessageBean> mBeans = null;  //数据源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.msg_str));
        initSwipeRV();
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty,null));

        mBeans = new ArrayList<>();
        // Every row uses the same MessageItem, whatever object is passed to createItem.
        mAdapter = new CommonRcvAdapter<MessageBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new MessageItem(ctx);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Load-more is turned off; the onLoadMore handler below still calls addData, which fetches
        // the same full list as a refresh.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // addData runs 500 ms after the pull, through a Handler bound to the looper of the
                // thread that calls onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addData();
                    }
                }, 500);
            }
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addData();
                    }
                }, 100);
            }
        });

        // No direct addData call is made at startup; the screen relies on this refreshing state
        // and the listener above for its first load.
        mSwipeRecyclerView.setRefreshing(true);
    }

    /**
     * @Description : 加载数据
     */
    private void addData() {
        Map<String, String> params = new HashMap<>();
        // When isLoad reports false, a toast is shown and the refresh is ended without any
        // request, so the user id is never read in that case.
        if (!App.getInstance().isLoad()) {
            ToastUtils.show(ctx, getString(R.string.orderinfo_str10));
            mSwipeRecyclerView.complete();
            return;
        }
        params.put("user_id", App.getInstance().getUserBean().id);

        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.server.example/Home/User/myMessage", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<MessageBean>> baseData = BaseDataUtil.getDataList(s, MessageBean.class);
                    if (baseData.status == 1) {
                        // Assigning mBeans keeps the field pointing at the same list the adapter
                        // now shows.
                        mAdapter.setData(mBeans = baseData.t);
                        mAdapter.notifyDataSetChanged();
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
                // Ends the refresh after success, error status or failure alike, so the indicator
                // does not keep spinning.
                mSwipeRecyclerView.complete();
                super.onAfter(s, e);
            }
        });
    }
}
