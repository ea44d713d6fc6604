/*
 * Searches shops by the "keyword" extra and shows the results in a paged swipe list. A refresh
 * waits 500 ms and resets pageNum to 1, while load-more waits 100 ms and raises it by one; both
 * then call addData, which posts the keyword, user id and page number. Page 1 replaces the list
 * and later pages are appended. When a page fails to load, pageNum is stepped back so that the
 * next load-more asks for the same page again.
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
import com.sellavia.bake.bean.ShopBean;
import com.sellavia.bake.cellview.ShopItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.IntentUtil;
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

public class ShopListByKeyActivity extends BaseActivity {

    public static final String TAG = ShopListByKeyActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRcvAdapter mAdapter = null;
    private ArrayList<ShopBean> mBeans = null;

    /**
     * Page to request next; it starts at 1, and the failure paths only decrement it while it is
     * above 1.
     */
    private int pageNum = 1;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoplistbykey);
        keyword = getIntentFromBundle("keyword");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.proinfo_str2));
        initSwipeRV();
        mSwipeRecyclerView.setRefreshing(true);
    }

    /**
     * 初始化SwipeRV
     */
    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(ctx, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(ctx, 1), ContextCompat.getColor(ctx, R.color.color_line)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null));
        mSwipeRecyclerView.getRecyclerView().setHasFixedSize(true);
        mBeans = new ArrayList<>();
        mAdapter = new CommonRcvAdapter<ShopBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new ShopItem(ctx, new OnItemClickListener<ShopBean>() {
                    @Override
                    public void onItemClick(int clickType, int currentP, ShopBean shopBean) {
                        Bundle bundle = new Bundle();
                        bundle.putString("company_name", shopBean.company_name);
                        bundle.putString("company_id", shopBean.id);
                        IntentUtil.startActivity(ctx, ShopActivity.class, bundle);
                    }
                });
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Load-more starts off. After each successful response, loadMoreType is given the page
        // number and the count returned.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh always restarts from the first page, so onSuccess replaces the
                        // list instead of appending.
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
                        // The page is raised before the request and lowered again if that request
                        // fails.
                        pageNum++;
                        addData();
                    }
                }, 100);
            }
        });
    }

    /**
     * 加载数据
     */
    private void addData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("key", keyword);
        params.put("p", pageNum + "");
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Member/seachByMemberName", TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<ShopBean>> baseData = BaseDataUtil.getDataList(s, ShopBean.class);
                    if (baseData.status == 1) {
                        // For example, if page 1 returns 10 shops the list becomes those 10, and
                        // if page 2 then returns 10 more they are appended to mBeans, giving 20.
                        if (pageNum == 1) {
                            mAdapter.setData(mBeans = baseData.t);
                        } else {
                            mBeans.addAll(baseData.t);
                            mAdapter.setData(mBeans);
                        }
                        mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, pageNum, baseData.t.size());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                        // This undoes the pageNum++ from onLoadMore, so a retry requests the same
                        // page.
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
                    BaseData<ArrayList<ShopBean>> baseData = BaseDataUtil.getDataList(s, ShopBean.class);
                    if (baseData.status == 1) {
                        // Only page 1 is shown from cache; cached later pages are not appended,
                        // which avoids adding the same page twice when the network response
                        // arrives.
                        if (pageNum == 1) {
                            mAdapter.setData(mBeans = baseData.t);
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
                // When onAfter receives an exception, the increment is undone here too, before the
                // indicator is stopped.
                if (e != null && pageNum > 1) pageNum--;
                mSwipeRecyclerView.complete();
            }
        });
    }
}
