/*
 * Shows the logged-in user's shop details: name, full address, signing date and a four-column grid
 * of shop images. addData posts the user id to the shop-info endpoint, and both the network and
 * cache callbacks hand the parsed ShopInfoData to updateUI, which refills the text views and the
 * shared mBeans list behind the adapter. Pull-to-refresh calls addData again after a short delay,
 * and onAfter ends the loading state whichever way the request finishes. Tapping an image opens
 * ImagePreviewActivity with the full image list and the tapped position.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.cellview.GridImgItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.ShopInfoData;
import com.sellavia.bake.listener.OnImgClickListener;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.TimeUtils;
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

/**
 * @desc: 店铺详情页
 */
public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ShopInfoActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRcvAdapter mAdapter = null;
    /**
     * The same list object backs the adapter and is sent to the image preview, so it is cleared
     * and refilled in place rather than replaced.
     */
    private ArrayList<ImageBean> mBeans = null;
    int statusHeight = 0;

    private TextView tv_shopname, tv_address, tv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopinfo);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        setBack();
        setTopTitle(getString(R.string.shop_str));
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_time = (TextView) findViewById(R.id.tv_time);

        statusHeight = DensityUtils.getStatusHeight(ctx);
        // Must precede addData: onAfter calls complete on mSwipeRecyclerView, and updateUI fills
        // mBeans and mAdapter, all created here.
        initSwipeRV();
        addData();
    }


    /**
     * 加载网络数据
     */
    private void addData() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Reads the id from the App's user bean, so this screen expects a logged-in user to be
        // set.
        params.put("user_id", App.getInstance().getUserBean().id);
        String url = "https://api.example/Home/User/shopInfo";
        HttpUtils.requestPostForOkGo(ctx, ctx, url, TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ShopInfoData> baseData = BaseDataUtil.getDataObject(s, ShopInfoData.class);
                    // Status 1 means success; otherwise the server's msg is shown and the current
                    // content stays.
                    if (baseData.status == 1) {
                        updateUI(baseData.t);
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
                // Cached data renders through the same updateUI path but shows no message on
                // failure.
                super.onCacheSuccess(s, call);
                try {
                    BaseData<ShopInfoData> baseData = BaseDataUtil.getDataObject(s, ShopInfoData.class);
                    if (baseData.status == 1) {
                        updateUI(baseData.t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after success or failure, so the loading dialog and the refresh spinner are
                // always dismissed.
                hideLoading();
                mSwipeRecyclerView.complete();
                super.onAfter(s, e);
            }
        });
    }

    /**
     * UI更新
     */
    private void updateUI(ShopInfoData shopInfoData) {
        if (shopInfoData != null) {
            tv_shopname.setText(shopInfoData.shop_name);
            // The four address parts are joined with no separator.
            tv_address.setText(shopInfoData.province + shopInfoData.city + shopInfoData.area + shopInfoData.address);
            tv_time.setText(TimeUtils.stampToDate(shopInfoData.signing_time));

            mBeans.clear();
            // shop_img holds image addresses separated by ";", e.g. "a.jpg;b.jpg" gives two beans;
            // String.split drops trailing empty parts, so "a.jpg;b.jpg;" also gives two.
            String[] imgs = shopInfoData.shop_img.split(";");
            for (int i = 0; i < imgs.length; i++) {
                mBeans.add(new ImageBean(imgs[i]));
            }

            // Re-sets the same list the adapter already holds, then redraws the grid.
            mAdapter.setData(mBeans);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 4));
        // Five-dp spacing sized for the four-column grid set on the line above.
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(4, DensityUtils.dp2px(ctx, 5)));

        mBeans = new ArrayList<>();
        mAdapter = new CommonRcvAdapter<ImageBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new GridImgItem(ctx).setOnImgClickListener(new OnImgClickListener() {
                    @Override
                    public void onImgClick(View v, int currentP) {
                        Bundle bundle = new Bundle();
                        // Passes the whole image list and the tapped position so the preview can
                        // open at that image and page through the rest.
                        bundle.putSerializable("imgs", mBeans);
                        bundle.putInt("index", currentP);
                        IntentUtil.startActivityNoAnim(ctx, ImagePreviewActivity.class, bundle);
                    }
                });
            }
        };
        // Only pull-to-refresh is enabled, which is why onLoadMore below does nothing.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(true);
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms before re-requesting the shop data.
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

    @Override
    public void onClick(View v) {

    }
}
