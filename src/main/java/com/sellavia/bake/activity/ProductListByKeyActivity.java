/*
 * Shows a two-column, paged grid of products that match the "keyword" extra, loaded by POST from
 * the search-by-name endpoint. The title is a fixed string resource. The keyword stays the same
 * for the life of the screen, so only the page number changes between requests. The
 * SwipeRecyclerView's refresh and load-more callbacks set pageNum and call addData. The response
 * callbacks replace the list on page 1, append on later pages, and lower pageNum again when a page
 * fails.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.ProductBean;
import com.sellavia.bake.cellview.ProductItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.SpaceItemDecoration;
import com.sellavia.bake.view.SwipeRecyclerView;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kale.adapter.CommonRcvAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

public class ProductListByKeyActivity extends BaseActivity {

    /**
     * Passed as the tag of each search request.
     */
    public static final String TAG = ProductListByKeyActivity.class.getSimpleName();//Activity名字
    private CommonRcvAdapter mAdapter = null;//适配器
    /**
     * Replaced by the server's list on page 1 and appended to on later pages; setData then points
     * the adapter at it.
     */
    private ArrayList<ProductBean> mBeans = null;//数据实体
    private SwipeRecyclerView mSwipeRecyclerView;
    /**
     * 1-based page sent as "p"; raised by load-more, lowered again on failure, never below 1.
     */
    private int pageNum = 1;
    /**
     * Sent as "key" in every request.
     */
    private String keyword = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productlistbykey);

        // Read before initView so the first request already has the keyword.
        keyword = getIntentFromBundle("keyword");

        initView(); //初始化View
    }

    /**
     * 初始化View
     */
    private void initView() {
        setBack();
        setTopTitle(getString(R.string.proinfo_str1));

        // Must run before setRefreshing, which uses the view it assigns.
        initSwipeRV();
        // The first page is loaded through the listener's onRefresh; no code calls addData
        // directly.
        mSwipeRecyclerView.setRefreshing(true);
    }
    private void initSwipeRV(){
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);

        mSwipeRecyclerView.getRecyclerView()
                .setLayoutManager(new GridLayoutManager(ctx, 2));
        // 8 dp of spacing between grid cells, converted to pixels.
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(ctx, 8)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null));
        mSwipeRecyclerView.getRecyclerView().setHasFixedSize(true);

        mBeans = new ArrayList<>();
        // Every cell is a ProductItem, with no click handler attached on this screen.
        mAdapter = new CommonRcvAdapter<ProductBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new ProductItem(ctx);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                //刷新商品数据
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
                //加载下一页商品数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request; the callbacks lower it again if the page does
                        // not arrive.
                        pageNum++;
                        addData();
                    }
                }, 100);
            }
        });
    }

    /**
     * 请求数据
     */
    private void addData() {
        // Unlike the category list screen, no isLoadAndGo check runs before this request.
        Map<String,String> params = new HashMap<>();
        params.put("user_id",App.getInstance().getUserBean().id);
        params.put("key", keyword);
        // For example, the first load-more after a refresh sends "2".
        params.put("p", ""+pageNum);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Goods/seachByGoodName", TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<ProductBean>> baseData = BaseDataUtil.getDataList(s, ProductBean.class);
                    if(baseData.status == 1){
                        // Page 1 replaces the list, so a pull-to-refresh discards earlier pages.
                        if(pageNum==1) {
                            mBeans = baseData.t;
                            mAdapter.setData(mBeans);
                        }else{
                            mBeans.addAll(baseData.t);
                            mAdapter.setData(mBeans);
                        }
                        mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, pageNum, baseData.t.size());
                        mAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.show(ctx, baseData.msg);
                        // Example: a rejected page 3 sets pageNum back to 2, so the next load-more
                        // asks for 3 again; page 1 stays at 1.
                        if (pageNum > 1) pageNum--;
                    }
                } catch (Exception e) {
                    // Parse errors and a missing list end up here: a generic message is shown, and
                    // the page is rolled back the same way.
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    if (pageNum > 1) pageNum--;
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                // Cached results only replace page 1; later cached pages are not appended, and
                // errors are only logged.
                super.onCacheSuccess(s, call);
                try {
                    BaseData<ArrayList<ProductBean>> baseData = BaseDataUtil.getDataList(s, ProductBean.class);
                    if(baseData.status == 1){
                        if(pageNum==1) {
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
                // An exception here also rolls the page back; complete() always ends the loading
                // state.
                if (e != null && pageNum > 1) pageNum--;
                mSwipeRecyclerView.complete();
            }
        });
    }
}
