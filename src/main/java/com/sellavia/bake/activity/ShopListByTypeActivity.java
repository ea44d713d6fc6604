/*
 * Shows a paged list of shops in one category, with two drop-down menus for choosing the category
 * and the sort order. The starting category id, the title and the selected menu index come from
 * the intent extras. Each pull-to-refresh or load-more posts a delayed call to addData, which
 * sends the user id, sort id, class id and page number; page 1 replaces the list and later pages
 * are appended. Picking a menu entry stores the new class or sort id, resets pageNum to 1 and
 * calls setRefreshing(true). pageNum is shared by the load callbacks and the response handlers,
 * which step it back when a later page fails.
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

public class ShopListByTypeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ShopListByTypeActivity.class.getSimpleName();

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
     * Position of the highlighted entry in the category menu. It starts from the "index" extra,
     * and position 0 is the "全部分类" entry that onClick inserts in front of App's list.
     */
    private int typeSelect = 0;
    private int sortSelect = 0;
    /**
     * One-based page number sent as "p". A value of 1 makes the response replace the list, and any
     * higher value makes it append.
     */
    private int pageNum = 1;

    private String classname = "";//三级分类 名称
    private String classid = "";//三级分类 id
    /**
     * Sent as "sort" and stays "0" until an entry in the sort menu is chosen.
     */
    private String sortid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productlist);
        classname = getIntentFromBundle("classname");//三级分类 名称
        classid = getIntentFromBundle("classid");//三级分类 id
        typeSelect = getIntFromBundle("index", 0);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(classname);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        findViewById(R.id.ll_layout1).setOnClickListener(this);
        findViewById(R.id.ll_layout2).setOnClickListener(this);

        mMainTypeBeen = new ArrayList<>();
        mSortBeen = new ArrayList<>();
        mDDMenu = new DDMenu(ctx, tv_type, 0);
        mSortMenu = new DDMenu(ctx, tv_sort, 1);
        initSwipeRV();
        addDropListener();
        initconfig();
        // Called last, once the adapter, load listener and menus are all set up.
        mSwipeRecyclerView.setRefreshing(true);
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(ctx, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(ctx, 1), ContextCompat.getColor(ctx, R.color.color_line)));//设置分隔线
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null));
        mSwipeRecyclerView.getRecyclerView().setHasFixedSize(true);

        mBeans = new ArrayList<>();
        // The adapter is built over mBeans, but responses later hand it other list objects through
        // setData.
        mAdapter = new CommonRcvAdapter<ShopBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new ShopItem(ctx, new OnItemClickListener<ShopBean>() {

                    @Override
                    public void onItemClick(int clickType, int currentP, ShopBean shopBean) {
                        // When showDialogLogin returns true, the tap does nothing more; otherwise
                        // ShopActivity opens with the shop's company name and id.
                        if (!App.getInstance().showDialogLogin(ctx)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("company_name", shopBean.company_name);
                            bundle.putString("company_id", shopBean.id);
                            IntentUtil.startActivity(ctx, ShopActivity.class, bundle);
                        }
                    }
                });
            }

        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // A refresh always goes back to page 1, so addData replaces the list
                        // instead of appending to it.
                        pageNum = 1;
                        addData();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The page is advanced before the request. If it fails, the handlers step
                        // it back, so a failure while on page 3 returns pageNum to 2 and the next
                        // load-more asks for page 3 again.
                        pageNum++;
                        addData();
                    }
                }, 100);
            }
        });
    }

    private void initconfig() {
        // The category and sort lists live in App and are fetched here only while they are empty.
        // The menus read them later, when they are opened.
        if (App.getInstance().getTypeList().isEmpty()) {
            getGoodTypes();
        }
        if (App.getInstance().getSortList().isEmpty()) {
            getSortList();
        }
    }

    private void addData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("sort", sortid);
        params.put("class_id", classid);
        params.put("p", "" + pageNum);

        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Member/seachByClass", TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<ShopBean>> baseData = BaseDataUtil.getDataList(s, ShopBean.class);
                    if (baseData.status == 1) {

                        // Page 1 takes the returned list object as mBeans, and later pages add to
                        // the current mBeans. setData is called in both cases.
                        if (pageNum == 1) {
                            mBeans = baseData.t;
                            mAdapter.setData(mBeans);
                        } else {
                            mBeans.addAll(baseData.t);
                            mAdapter.setData(mBeans);
                        }
                        // Receives the size of the page just fetched, not the total number of
                        // shops shown.
                        mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, pageNum, baseData.t.size());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                        // A status other than 1 shows the server's message. The check keeps
                        // pageNum from going below 1 when the load-more increment is undone.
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
                        if (pageNum == 1) {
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
                // A non-null e means the request itself failed, so a later page is rolled back
                // here. complete() runs whether the request succeeded or failed.
                if (e != null && pageNum > 1) pageNum--;
                mSwipeRecyclerView.complete();
            }
        });
    }

    private void addDropListener() {
        mDDMenu.setOnPopupWindowClickListener(new DDMenu.OnPopupWindowClickListener<MainTypeBean>() {
            @Override
            public void onPopupWindowItemClick(int position, MainTypeBean o) {
                // The position is kept so the menu highlights the same entry the next time it
                // opens. classid changes and paging restarts from page 1.
                typeSelect = position;
                tv_type.setText(o.class_cn_name);
                classid = o.class_id;
                pageNum = 1;
                mSwipeRecyclerView.setRefreshing(true);
            }
        });

        mSortMenu.setOnPopupWindowClickListener(new DDMenu.OnPopupWindowClickListener<SortBean>() {
            @Override
            public void onPopupWindowItemClick(int position, SortBean o) {
                sortSelect = position;
                tv_sort.setText(o.name);
                sortid = o.sort_id;
                pageNum = 1;
                mSwipeRecyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout1:
                // The category menu is rebuilt every time it opens: it copies App's list, then
                // inserts "全部分类" with id "0" at the front. This shifts every position by one
                // relative to App's list, and typeSelect indexes the combined list.
                mMainTypeBeen.clear();
                mMainTypeBeen.addAll(App.getInstance().getTypeList());
                mMainTypeBeen.add(0, new MainTypeBean("0", "全部分类"));
                mDDMenu.changeData(mMainTypeBeen, typeSelect);
                mDDMenu.showAsDropDown(v, 0, 2);
                break;
            case R.id.ll_layout2:
                // The sort menu uses App's list object as it is, with no extra leading entry.
                mSortBeen = App.getInstance().getSortList();
                mSortMenu.changeData(mSortBeen, sortSelect);
                mSortMenu.showAsDropDown(v, 0, 2);
                break;
            default:
                break;
        }
    }
}
