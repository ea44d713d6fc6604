/*
 * Shows a two-column, paged grid of products for one category and one sort order, loaded by POST
 * from the search-by-class endpoint. The category name, id and initially selected index come from
 * the launching bundle. Two drop-down menus change the category or the sort; each choice resets to
 * page 1 and calls setRefreshing(true). The SwipeRecyclerView's refresh and load-more callbacks
 * set pageNum and then call addData. Its response callbacks replace the list on page 1, append on
 * later pages, and roll pageNum back on failure so the next load-more asks for the same page
 * again.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.MainTypeBean;
import com.sellavia.bake.bean.ProductBean;
import com.sellavia.bake.bean.SortBean;
import com.sellavia.bake.cellview.ProductItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.DDMenu;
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

public class ProductListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to requestPostForOkGo as the request's tag.
     */
    public static final String TAG = ProductListActivity.class.getSimpleName();//Activity名字
    private CommonRcvAdapter mAdapter = null;//适配器
    /**
     * On page 1 this field is replaced by the server's list object, and later pages are appended
     * to that list; each time, setData points the adapter at it.
     */
    private ArrayList<ProductBean> mBeans = null;//数据实体
    /**
     * Rebuilt each time the category menu opens, from App's type list plus a leading entry whose
     * id is "0".
     */
    private ArrayList<MainTypeBean> mMainTypeBeen = null;
    private ArrayList<SortBean> mSortBeen = null;
    private TextView tv_type = null;// 当前选中的分类
    private TextView tv_sort = null;// 当前选中的排序

    private DDMenu mDDMenu = null;  // 自定义的 DropDownMenu
    private DDMenu mSortMenu = null;  // 自定义的 DropDownMenu
    /**
     * Position in the category menu list, where position 0 is the leading all-categories entry; it
     * is passed back to changeData so the current choice is marked.
     */
    private int typeSelect = 0;
    private int sortSelect = 0;
    private SwipeRecyclerView mSwipeRecyclerView;
    /**
     * 1-based page number sent as "p"; load-more raises it before the request, and failures lower
     * it again but never below 1.
     */
    private int pageNum = 1;

    private String classname = "";//商品分类名字
    /**
     * Sent as "class_id"; choosing the leading menu entry sets it to "0".
     */
    private String classid = "";//商品类别id
    /**
     * Sent as "sort"; starts as "0" until a sort entry is picked.
     */
    private String sortid = "0";//排序Id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productlist);

        // Read before initView because the title uses classname and every request uses classid.
        classname = getIntentFromBundle("classname");
        classid = getIntentFromBundle("classid");
        // Defaults to 0 when the extra is missing.
        typeSelect = getIntFromBundle("index", 0);

        initView(); //初始化View
    }

    /**
     * 初始化View
     */
    private void initView() {
        setBack();
        setTopTitle(classname);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        findViewById(R.id.ll_layout1).setOnClickListener(this);
        findViewById(R.id.ll_layout2).setOnClickListener(this);

        mMainTypeBeen = new ArrayList<>();
        mSortBeen = new ArrayList<>();

        // Both menus must exist before addDropListener runs, because it registers listeners on
        // them.
        mDDMenu = new DDMenu<>(ctx, tv_type, 0);
        mSortMenu = new DDMenu<>(ctx, tv_sort, 1);

        // Must run before setRefreshing below, because it assigns mSwipeRecyclerView.
        initSwipeRV();

        addDropListener();//添加点击监听
        initconfig();//初始化配置文件

        // No code calls addData directly; every load, including the first page, goes through the
        // listener's onRefresh or onLoadMore.
        mSwipeRecyclerView.setRefreshing(true);
    }
    private void initSwipeRV(){
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);

        mSwipeRecyclerView.getRecyclerView()
                .setLayoutManager(new GridLayoutManager(ctx, 2));
        // 8 dp of spacing between cells, converted to pixels for this screen's density.
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(ctx, 8)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null));
        mSwipeRecyclerView.getRecyclerView().setHasFixedSize(true);

        mBeans = new ArrayList<>();
        // Every row uses ProductItem whatever its type, so the grid has a single cell layout.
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
                        // Raised before the request, so the callbacks below must undo it if the
                        // page fails to arrive.
                        pageNum++;
                        addData();
                    }
                }, 100);
            }
        });
    }

    /**
     * 初始化配置文件
     */
    private void initconfig(){
        // Each list is fetched only when App holds none, so reopening this screen reuses what was
        // loaded earlier.
        if(App.getInstance().getTypeList().isEmpty()){//分类列表为空时重新获取
            getGoodTypes();
        }
        if(App.getInstance().getSortList().isEmpty()){//排序列表为空时重新获取
            getSortList();
        }
    }

    /**
     * 请求数据
     */
    private void addData() {
        // When isLoadAndGo returns true, no request is sent; complete() still runs so the refresh
        // or load-more spinner stops.
        if(App.getInstance().isLoadAndGo(ctx)) {
            mSwipeRecyclerView.complete();
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("sort",sortid);
        params.put("class_id", classid);
        // For example, the first load-more after a refresh sends "2".
        params.put("p", ""+pageNum);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Goods/seachByClass", TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<ProductBean>> baseData = BaseDataUtil.getDataList(s, ProductBean.class);
                    if(baseData.status == 1){
                        // A page-1 result replaces the list, which also covers a category or sort
                        // change, since those reset pageNum to 1.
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
                        // Example: load-more moved pageNum from 2 to 3 and the server rejected it,
                        // so pageNum returns to 2 and the next load-more asks for 3 again; page 1
                        // is never lowered.
                        if (pageNum > 1) pageNum--;
                    }
                } catch (Exception e) {
                    // Also catches a missing or unparsable list, shows a generic message, and
                    // rolls the page back the same way.
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    if (pageNum > 1) pageNum--;
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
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
                // An exception passed here rolls the page back as well; complete() runs in every
                // case to end the loading state.
                if (e != null && pageNum > 1) pageNum--;
                mSwipeRecyclerView.complete();
            }
        });
    }

    /**
     * 添加菜单点击按钮的监听
     */
    private void addDropListener(){

        mDDMenu.setOnPopupWindowClickListener(new DDMenu.OnPopupWindowClickListener<MainTypeBean>() {
            @Override
            public void onPopupWindowItemClick(int position, MainTypeBean mainTypeBean) {
                // Stores the index so the menu marks this entry next time, shows its name, and
                // reloads from page 1 with the new class id.
                typeSelect = position;
                tv_type.setText(mainTypeBean.class_cn_name);
                classid = mainTypeBean.class_id;
                pageNum = 1;
                mSwipeRecyclerView.setRefreshing(true);
            }
        });

        mSortMenu.setOnPopupWindowClickListener(new DDMenu.OnPopupWindowClickListener<SortBean>() {
            @Override
            public void onPopupWindowItemClick(int position, SortBean sortBean) {
                // Same sequence for sorting; the new sort_id is what addData sends as "sort".
                sortSelect = position;
                tv_sort.setText(sortBean.name);
                sortid = sortBean.sort_id;
                pageNum = 1;
                mSwipeRecyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout1:
                // Clearing first keeps the all-categories entry from being added again on each
                // open; for example, 3 types in App give 4 entries, with "0" at position 0.
                mMainTypeBeen.clear();
                mMainTypeBeen.addAll(App.getInstance().getTypeList());
                mMainTypeBeen.add(0, new MainTypeBean("0","全部分类"));
                mDDMenu.changeData(mMainTypeBeen,typeSelect);
                // Opens below the tapped layout, offset 2 px down.
                mDDMenu.showAsDropDown(view, 0, 2);
                break;
            case R.id.ll_layout2:
                // No extra leading entry is added here, so sortSelect indexes App's sort list
                // directly.
                mSortBeen = App.getInstance().getSortList();
                mSortMenu.changeData(mSortBeen,sortSelect);
                mSortMenu.showAsDropDown(view, 0, 2);
                break;
        }
    }
}
