/*
 * Lists the user's saved addresses in a pull-to-refresh list, in one of two modes chosen by the
 * "type" extra. With type "select", tapping a row returns that address as the "addess" extra with
 * result code 100 and closes the screen. In any other mode, the top-right button toggles an edit
 * mode that flips each row's isEdit flag and blocks pull-to-refresh, and row delete requests
 * remove addresses on the server. mBeans is shared by the adapter and the handlers and is replaced
 * on each successful load. Each refresh waits 500 ms and then fetches the list, and the screen
 * asks for a refresh when it is created and when it restarts.
 */
package com.sellavia.bake.activity;

import android.content.Intent;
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
import com.sellavia.bake.bean.AddressBean;
import com.sellavia.bake.cellview.AddressItem;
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

public class AddressManageActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = AddressManageActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;
    // Adapter
    private CommonRcvAdapter mAdapter = null;
    /**
     * Replaced by each successful load. setEdit and delAddress change this list in place.
     */
    private ArrayList<AddressBean> mBeans = null;
    /**
     * Hidden until a load in management mode finds at least one address.
     */
    private TextView rightTV = null;
    private boolean isEdit = false;
    /**
     * "select" means picking mode, and anything else, the empty default included, means management
     * mode.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressmanage);
        type = getIntentFromBundle("type");
        initView();
    }

    private void initView() {
        setBack();
        if ("select".equals(type)) {
            setTopTitle(getString(R.string.address_str22));
        } else {
            setTopTitle(getString(R.string.address_str));
        }
        rightTV = setTopRightTitle(getString(R.string.address_str4));
        rightTV.setOnClickListener(this);
        // Starts hidden because there is nothing to edit before the first load.
        rightTV.setVisibility(View.GONE);
        findViewById(R.id.tv_addnew).setOnClickListener(this);
        initSwipeRV();
        mSwipeRecyclerView.setRefreshing(true);
    }

    /**
     * Runs when the user comes back, for example from the add-address screen. It leaves edit mode,
     * restores the button label, re-enables refresh and reloads, so new or changed addresses
     * appear.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isEdit = false;
        if (!"select".equals(type)) {
            rightTV.setText(getString(R.string.address_str4));
        }
        mSwipeRecyclerView.setRefreshEnable(true);
        mSwipeRecyclerView.setRefreshing(true);
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(ctx, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(ctx, 1), ContextCompat.getColor(ctx, R.color.color_line)));
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null));

        mBeans = new ArrayList<>();
        // There is a single row type. Each row is an AddressItem that reports clicks with a click
        // type, the row position and that row's bean.
        mAdapter = new CommonRcvAdapter<AddressBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object itemType) {
                return new AddressItem(ctx, new OnItemClickListener<AddressBean>() {
                    @Override
                    public void onItemClick(int clickType, int currentP, AddressBean addressBean) {
                        // 0: delete, 1: item selected
                        if (clickType == 0) {
                            // The tapped row's position and add_id are passed, so the local row
                            // can be removed after the server confirms.
                            delAddress(currentP, addressBean.add_id);
                        } else if (clickType == 1) {
                            // Row selection is ignored outside picking mode.
                            if ("select".equals(type)) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // The key is spelled "addess", and the caller must read that exact
                                // key together with result code 100.
                                bundle.putSerializable("addess", addressBean);
                                intent.putExtras(bundle);
                                setResult(100, intent);
                                finish();
                            }
                        }
                    }
                });
            }
        };
        // Load-more is off because the whole list arrives in one request.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // The fetch runs 500 ms after the refresh callback.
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
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://bakery.example/Home/Address/addressList", TAG, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // A status of 1 swaps in the server's list. Any other status shows the
                    // server's msg, and a parse error shows the generic app_str7 text.
                    BaseData<ArrayList<AddressBean>> baseData = BaseDataUtil.getDataList(s, AddressBean.class);
                    if (baseData.status == 1) {
                        mBeans = baseData.t;
                        mAdapter.setData(mBeans);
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
                    BaseData<ArrayList<AddressBean>> baseData = BaseDataUtil.getDataList(s, AddressBean.class);
                    if (baseData.status == 1) {
                        mBeans = baseData.t;
                        mAdapter.setData(mBeans);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                mSwipeRecyclerView.complete();
                if (!"select".equals(type)) {
                    rightTV.setVisibility(mBeans.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addnew:
                // No result is expected here. The list reloads through onRestart when the user
                // returns.
                IntentUtil.startActivity(ctx, AddressSeceltInfoActivity.class);
                break;
            case R.id.tb_rtv:
                // The label switches between address_str4 and address_str5. Pull-to-refresh is
                // disabled while editing, so a reload cannot replace the rows during edit mode.
                isEdit = !isEdit;
                rightTV.setText(isEdit ? getString(R.string.address_str5) : getString(R.string.address_str4));
                mSwipeRecyclerView.setRefreshEnable(!isEdit);
                setEdit();
                break;
        }
    }

    /**
     * Inverts each bean's flag rather than setting it from isEdit. Rows therefore stay in step
     * with the button only while all flags start equal, as they do after a fresh load.
     */
    private void setEdit() {
        for (int i = 0; i < mBeans.size(); i++) {
            mBeans.get(i).isEdit = !mBeans.get(i).isEdit;
        }
        mAdapter.setData(mBeans);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 删除收货地址
     */
    private void delAddress(final int position, String add_id) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("add_id", add_id);
        params.put("user_id", App.getInstance().getUserBean().id);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://bakery.example/Home/Address/del", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, "删除成功");
                        // For example, deleting position 2 of 5 rows leaves 4, and removing the
                        // last row hides the edit button.
                        mBeans.remove(position);
                        mAdapter.notifyDataSetChanged();
                        rightTV.setVisibility(mBeans.size() > 0 ? View.VISIBLE : View.GONE);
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
                // Clears the loading dialog after either outcome.
                hideLoading();
            }
        });
    }

}
