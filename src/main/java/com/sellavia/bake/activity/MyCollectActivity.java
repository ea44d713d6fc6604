/*
 * Lists the user's saved shops page by page, filtered by a category menu and ordered by a sort
 * menu, and lets the user open a shop or remove it. Choosing a menu item stores its id in class_id
 * or sort_id and sets the list refreshing; the refresh listener resets pageNum to 1 and calls
 * addData, while load-more raises pageNum first. addData replaces the list on page 1, appends on
 * later pages, and steps pageNum back when a page fails. An RxBus subscription, registered in
 * onCreate and removed in onDestroy, sets a flag that makes onRestart reload from page 1.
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

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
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
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;
import com.wzgiceman.rxbuslibrary.rxbus.Subscribe;
import com.wzgiceman.rxbuslibrary.rxbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kale.adapter.CommonRcvAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed as the request tag in addData.
     */
    public static final String TAG = MyCollectActivity.class.getSimpleName();  //标识
    private SwipeRecyclerView mSwipeRecyclerView;  //RecyclerView
    private CommonRcvAdapter mAdapter = null;      //适配器
    private ArrayList<ShopBean> mBeans = null;     //数据源
    private ArrayList<MainTypeBean> mMainTypeBeen = null;  //分类列表
    private ArrayList<SortBean> mSortBeen = null;          //排序列表
    private TextView tv_type = null,tv_sort = null;        //显示控件
    private DDMenu mDDMenu = null,mSortMenu = null;        //筛选菜单
    /**
     * Menu positions kept so that reopening a menu marks the previous choice; position 0 in the
     * category menu is the added "全部分类" entry.
     */
    private int typeSelect = 0 ,sortSelect = 0;            //选择项
    /**
     * Starts at 1; refresh sets it to 1, load-more adds 1 before each request, and failures undo
     * that increment.
     */
    private int pageNum = 1;  //页码
    private boolean refresh = false; //是否需要刷新
    /**
     * "0" matches the "全部分类" entry inserted at index 0 of the category menu, so the first load
     * asks for every category.
     */
    private String class_id = "0";  //分类ID
    /**
     * Sent as the sort parameter; stays "0" until a sort menu item is chosen.
     */
    private String sort_id = "0";   //排序ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initView();
        //订阅监听
        RxBus.getDefault().register(this);
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.collect_str));

        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        findViewById(R.id.ll_layout1).setOnClickListener(this);
        findViewById(R.id.ll_layout2).setOnClickListener(this);

        mMainTypeBeen = new ArrayList<>();
        mSortBeen = new ArrayList<>();
        //菜单类型：0 分类，1 排序
        mDDMenu = new DDMenu(ctx,tv_type,0);
        mSortMenu = new DDMenu(ctx,tv_sort,1);

        //配置数据
        initconfig();
        //初始化滑动控件
        initSwipeRV();
        //初始化监听
        addDropListener();

        // The first load goes through this refreshing state and its listener rather than a direct
        // addData call.
        mSwipeRecyclerView.setRefreshing(true);
    }

    private void initconfig() {
        //判断分类列表是否为空
        if (App.getInstance().getTypeList().isEmpty()) {
            getGoodTypes();
        }
        //判断排序列表是否为空
        if (App.getInstance().getSortList().isEmpty()) {
            getSortList();
        }
    }

    @Subscribe(code = 16,threadMode = ThreadMode.MAIN)
    public void event(String is_collect) {
        // Any payload other than "0", including null, clears the flag, so a later non-"0" event
        // cancels a pending reload.
        refresh = "0".equals(is_collect);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is consumed here, so the list reloads once per restart that follows a "0"
        // event; resetting pageNum makes that reload start at the first page.
        if (refresh) {
            refresh = false;
            pageNum = 1;
            mSwipeRecyclerView.setRefreshing(true);
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(
                ctx, LinearLayoutManager.HORIZONTAL, DensityUtils.dp2px(ctx,1),
                ContextCompat.getColor(ctx, R.color.color_line)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty,null));

        mBeans = new ArrayList<>();
        mAdapter = new CommonRcvAdapter<ShopBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new ShopItem(ctx, new OnItemClickListener<ShopBean>() {
                    @Override
                    public void onItemClick(int clickType, int currentP, ShopBean shopBean) {
                        //点击item
                        if (clickType == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("company_name",shopBean.company_name);
                            bundle.putString("company_id",shopBean.id);
                            IntentUtil.startActivity(ctx, ShopActivity.class, bundle);
                        }

                        //删除收藏
                        if (clickType == 1) {
                            //提示框展示方式
                            final NormalDialog dialog = new NormalDialog(ctx);
                            dialog.content("是否删除该收藏?")
                                    .style(1)
                                    .titleTextSize(18)
                                    .showAnim(new BounceTopEnter())
                                    .dismissAnim(new SlideBottomExit())
                                    .show();
                            // The first listener only dismisses; the second dismisses and then
                            // calls cancleCollect with the row position and collect_id captured
                            // for this click.
                            dialog.setOnBtnClickL(new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                }
                            }, new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    //取消收藏
                                    cancleCollect(currentP,shopBean.collect_id);
                                }
                            });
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
                    @Override
                    public void run() {
                        // Resetting pageNum here makes addData replace the list instead of
                        // appending to it.
                        pageNum = 1;
                        addData(class_id,sort_id);
                    }
                }, 500);
            }
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request; addData steps it back on failure, e.g. a
                        // failed page 3 returns pageNum to 2, so the next load-more asks for page
                        // 3 again.
                        pageNum ++;
                        addData(class_id,sort_id);
                    }
                }, 100);
            }
        });
    }

    private void addDropListener() {
        mDDMenu.setOnPopupWindowClickListener(new DDMenu.OnPopupWindowClickListener<MainTypeBean>() {
            @Override
            public void onPopupWindowItemClick(int position, MainTypeBean o) {
                // Stores the position for the next time the menu opens, shows the chosen name and
                // refreshes with the new class_id, while sort_id keeps its value.
                typeSelect = position;
                tv_type.setText(o.class_cn_name);
                class_id = o.class_id;
                mSwipeRecyclerView.setRefreshing(true);
            }
        });

        mSortMenu.setOnPopupWindowClickListener(new DDMenu.OnPopupWindowClickListener<SortBean>() {
            @Override
            public void onPopupWindowItemClick(int position, SortBean o) {
                // Works like the category menu; class_id is kept, so both filters apply together.
                sortSelect = position;
                tv_sort.setText(o.name);
                sort_id = o.sort_id;
                mSwipeRecyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout1 :
                //分类
                mMainTypeBeen.clear();
                mMainTypeBeen.addAll(App.getInstance().getTypeList());
                mMainTypeBeen.add(0,new MainTypeBean("0","全部分类"));
                mDDMenu.changeData(mMainTypeBeen,typeSelect);
                mDDMenu.showAsDropDown(v,0,2);
                break;

            case R.id.ll_layout2 :
                //排序
                mSortBeen = App.getInstance().getSortList();
                mSortMenu.changeData(mSortBeen,sortSelect);
                mSortMenu.showAsDropDown(v,0,2);
                break;

            default :break;
        }
    }

    /**
     * @Description : 加载数据
     */
    private void addData(String class_id,String sort) {
        Map<String, String> params = new HashMap<>();
        params.put("class_id",class_id);  //分类ID 0=全部
        params.put("sort",sort);          //排序类型
        // pageNum is sent as text, e.g. page 2 becomes "2".
        params.put("p",pageNum + "");     //列表的页数
        params.put("user_id", App.getInstance().getUserBean().id);

        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.server.example/Home/User/collectList", TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<ShopBean>> baseData = BaseDataUtil.getDataList(s, ShopBean.class);
                    if (baseData.status == 1) {
                        //判断加载类型
                        if (pageNum == 1) {
                            mAdapter.setData(mBeans = baseData.t);
                        } else {
                            mBeans.addAll(baseData.t);
                            mAdapter.setData(mBeans);
                        }
                        //判断是否需要加载更多
                        mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView,pageNum,baseData.t.size());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                        // An error status keeps the current rows and undoes the load-more
                        // increment; pageNum is never lowered below 1.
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
                        //判断加载类型
                        if (pageNum == 1) {
                            mAdapter.setData(mBeans = baseData.t);
                        }
                        //判断是否需要加载更多
                        mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView,pageNum,baseData.t.size());
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Errors from cached data are only logged, with no toast and no change to
                    // pageNum.
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // A failure with a non-null exception steps pageNum back; complete() then ends the
                // refresh or load-more state in every case.
                if (e != null && pageNum > 1) pageNum--;
                mSwipeRecyclerView.complete();
            }
        });
    }

    /**
     * @Description : 取消收藏
     */
    private void cancleCollect(final int position, String collect_id) {
        // The loading state opened here is closed in onAfter after success or failure.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("collect_id",collect_id);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.server.example/Home/User/delCollect", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        // position is the row index captured at click time; removing index 2 from
                        // 5 rows leaves 4, with the later rows shifted up.
                        mBeans.remove(position);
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
                super.onAfter(s, e);
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy, the RxBus subscription made in onCreate is removed, so code 16
        // events stop reaching this activity.
        super.onDestroy();
        //取消订阅
        RxBus.getDefault().unRegister(this);
    }
}
