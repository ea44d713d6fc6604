/*
 * Shows a list of shops loaded from one of several server endpoints, chosen by the "shopType"
 * extra, with two drop-down menus that filter by category and sort order. onCreate reads the type,
 * and initView sets the title and URL, builds both menus, fetches the shared category and sort
 * lists into App if they are empty, wires the swipe list, and then sets it refreshing. Each
 * refresh waits 500 ms, turns the current typeSelect and sortSelect positions into ids, and passes
 * them to addData, which replaces the whole list with the response. A menu pick stores the new
 * position and sets the list refreshing again, so the next load uses the new filter.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.MainTypeBean;
import com.sellavia.bake.bean.ShopBean;
import com.sellavia.bake.bean.SortBean;
import com.sellavia.bake.cellview.ShopItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.SPUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.DDMenu;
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

public class ShopListActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ShopListActivity.class.getSimpleName();

    /**
     * Values of the "shopType" extra that initView switches on to pick the title and endpoint;
     * TCSHOP and CITYSHOP post to the same cityShop URL and differ only in their title.
     */
    public static final int TCSHOP = 0;
    public static final int DATSHOP = 1;
    public static final int HOTSHOP = 2;
    public static final int NEWSHOP = 3;
    public static final int CITYSHOP = 4;

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRcvAdapter mAdapter = null;
    private ArrayList<ShopBean> mBeans = null;
    private ArrayList<MainTypeBean> mMainTypeBeen = null;
    private ArrayList<SortBean> mSortBeen = null;

    private TextView tv_type = null;
    private TextView tv_sort = null;

    private DDMenu mDDMenu = null;
    private DDMenu mSortMenu;

    /**
     * Positions in mMainTypeBeen and mSortBeen, not ids; position 0 of the type list is the "all"
     * entry with class_id "0" that onClick inserts.
     */
    private int typeSelect = 0;
    private int sortSelect = 0;
    private int shopType = 0;
    /**
     * Set once in initView; every addData call posts to it.
     */
    private String httpUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // Falls back to TCSHOP when the extra is missing. A value outside 0..4 matches no case
        // below, so httpUrl stays "" and no title is set.
        shopType = getIntFromBundle("shopType", TCSHOP);
        initView();
    }

    private void initView() {
        setBack();
        switch (shopType) {
            case TCSHOP:
                setTopTitle(getString(R.string.main_str));
                httpUrl = "https://api.example/Home/Member/cityShop";
                break;
            case DATSHOP:
                setTopTitle(getString(R.string.main_str6));
                httpUrl = "https://api.example/Home/Member/goodShop";
                break;
            case HOTSHOP:
                setTopTitle(getString(R.string.main_str8));
                httpUrl = "https://api.example/Home/Member/hotShop";
                break;
            case NEWSHOP:
                setTopTitle(getString(R.string.main_str4));
                httpUrl = "https://api.example/Home/Member/newShop";
                break;
            case CITYSHOP:
                setTopTitle(getString(R.string.main_str2));
                httpUrl = "https://api.example/Home/Member/cityShop";
                break;
        }
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        findViewById(R.id.ll_layout1).setOnClickListener(this);
        findViewById(R.id.ll_layout2).setOnClickListener(this);
        mMainTypeBeen = new ArrayList<MainTypeBean>();
        mSortBeen = new ArrayList<SortBean>();
        // Both menus must exist before addDropListener runs, because that method attaches their
        // item listeners.
        mDDMenu = new DDMenu<MainTypeBean>(ctx, tv_type, 0);
        mSortMenu = new DDMenu<SortBean>(ctx, tv_sort, 1);
        initconfig();
        initSwipeRV();
        addDropListener();
        // Comes last so the adapter and load listener are already in place when the list starts
        // refreshing.
        mSwipeRecyclerView.setRefreshing(true);
    }

    /**
     * 初始化固定数据
     */
    private void initconfig() {
        // Category and sort lists are held on App and fetched here only when empty, so later
        // visits reuse them.
        if (App.getInstance().getTypeList().isEmpty()) {
            getGoodTypes();
        }
        if (App.getInstance().getSortList().isEmpty()) {
            getSortList();
        }
    }

    /**
     * 初始化SwipeRV
     */
    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(ctx, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(ctx, 1), ContextCompat.getColor(ctx, R.color.color_line)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null));
        mBeans = new ArrayList<>();
        // The adapter starts on this empty list; each response later hands it a new list through
        // setData and reassigns mBeans.
        mAdapter = new CommonRcvAdapter<ShopBean>(mBeans) {
            @Override
            public Object getItemType(ShopBean shopBean) {
                // Returns the default type, and createItem ignores the type and builds a ShopItem
                // for every row.
                return super.getItemType(shopBean);
            }

            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new ShopItem(ctx, new OnItemClickListener<ShopBean>() {
                    @Override
                    public void onItemClick(int clickType, int currentP, ShopBean shopBean) {
                        // A row click opens ShopActivity with that shop's name and id.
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
        // Load-more is off because one request returns the whole filtered list, which is why
        // onLoadMore is empty.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String class_id = "0";
                        String sort_id = "0";
                        // The lists are filled only when a menu is opened, so before that they are
                        // empty and "0" is sent. For example, on the first load typeSelect is 0
                        // and mMainTypeBeen is empty, so class_id stays "0".
                        if (typeSelect < mMainTypeBeen.size()) {
                            class_id = mMainTypeBeen.get(typeSelect).class_id;
                        }
                        if (sortSelect < mSortBeen.size()) {
                            sort_id = mSortBeen.get(sortSelect).sort_id;
                        }
                        addData(class_id, sort_id);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * 下拉菜单监听
     */
    private void addDropListener() {
        mDDMenu.setOnPopupWindowClickListener(new DDMenu.OnPopupWindowClickListener<MainTypeBean>() {
            @Override
            public void onPopupWindowItemClick(int position, MainTypeBean o) {
                typeSelect = position;
                tv_type.setText(o.class_cn_name);
                mSwipeRecyclerView.setRefreshing(true);
            }
        });

        mSortMenu.setOnPopupWindowClickListener(new DDMenu.OnPopupWindowClickListener<SortBean>() {
            @Override
            public void onPopupWindowItemClick(int position, SortBean o) {
                sortSelect = position;
                tv_sort.setText(o.name);
                mSwipeRecyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout1:
                // Clearing and refilling rebuilds the list each time the menu opens, so the "all"
                // entry is inserted once rather than stacking up. It shifts every position up by
                // one: with an App list of [A, B] the menu shows [all, A, B], and picking B sets
                // typeSelect to 2.
                mMainTypeBeen.clear();
                mMainTypeBeen.addAll(App.getInstance().getTypeList());
                mMainTypeBeen.add(0, new MainTypeBean("0", "全部分类"));
                mDDMenu.changeData(mMainTypeBeen, typeSelect);
                mDDMenu.showAsDropDown(v, 0, 2);
                break;
            case R.id.ll_layout2:
                // The sort menu uses App's list as is, with no extra entry, and mSortBeen now
                // refers to that same list object.
                mSortBeen = App.getInstance().getSortList();
                mSortMenu.changeData(mSortBeen, sortSelect);
                mSortMenu.showAsDropDown(v, 0, 2);
                break;
        }
    }

    /**
     * 加载数据
     */
    private void addData(String class_id, String sort) {
        Map<String, String> params = new HashMap<>();
        params.put("class_id", class_id);
        params.put("sort", sort);
        // Latitude and longitude come from stored preferences as strings and fall back to "0" when
        // none are saved.
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("ads_longitude", SPUtils.getInstance(ctx).getString("longitude", "0"));
        params.put("ads_latitude", SPUtils.getInstance(ctx).getString("latitude", "0"));
        HttpUtils.requestPostForOkGo(ctx, ctx, httpUrl, TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // Status 1 replaces the list with the returned page. Any other status shows
                    // the server's message, and a parse failure shows a generic error text.
                    BaseData<ArrayList<ShopBean>> baseData = BaseDataUtil.getDataList(s, ShopBean.class);
                    if (baseData.status == 1) {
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
            public void onCacheSuccess(String s, Call call) {
                super.onCacheSuccess(s, call);
                try {
                    // A cached response is shown the same way, but a non-success status or a parse
                    // failure is ignored silently.
                    BaseData<ArrayList<ShopBean>> baseData = BaseDataUtil.getDataList(s, ShopBean.class);
                    if (baseData.status == 1) {
                        mAdapter.setData(mBeans = baseData.t);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Runs after both success and failure, so the refresh indicator is always stopped.
                mSwipeRecyclerView.complete();
            }
        });
    }
}
