/*
 * Searches one shop's products by keyword and shows the results in a two-column grid. member_id
 * comes from the intent. Pressing send or Enter with non-blank text posts the member id and the
 * trimmed keyword, and a successful reply replaces the whole grid. Refresh and load-more are
 * switched off, so the editor action is the only way a request is made. Tapping a product opens
 * ProductInfoActivity with the product's id.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ProductBean;
import com.sellavia.bake.cellview.ProductItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.IntentUtil;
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

public class ShopProductListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ShopProductListActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRcvAdapter mAdapter = null;
    private ArrayList<ProductBean> mBeans = null;
    private EditText tb_ctv;
    /**
     * Taken from the "member_id" extra and sent with every search to limit results to that shop.
     */
    private String member_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shapproductlist);
        member_id = getIntentFromBundle("member_id");
        initView();
    }

    private void initView() {
        tb_ctv = (EditText) findViewById(R.id.tb_ctv);
        tb_ctv.setHint(getString(R.string.search_str));
        setBack();
        initSwipeRV();

        tb_ctv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Accepts either the IME send action or a hardware Enter key-down. The event can
                // be null for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = tb_ctv.getText().toString().trim();
                    // Text that is empty or only whitespace after trimming sends no request.
                    if (!keyword.isEmpty()) {
                        addData(keyword);
                    }
                }
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 2));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(ctx, 8)));
        mSwipeRecyclerView.setEmptyViewNoClick(LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null));
        mSwipeRecyclerView.getRecyclerView().setHasFixedSize(true);

        mBeans = new ArrayList<>();
        mAdapter = new CommonRcvAdapter<ProductBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new ProductItem(ctx)
                        .setOnItemClickListener(new OnItemClickListener<ProductBean>() {

                            @Override
                            public void onItemClick(int clickType, int currentP, ProductBean productBean) {
                                Bundle bundle = new Bundle();
                                bundle.putString("good_id", productBean.id);
                                IntentUtil.startActivity(ctx, ProductInfoActivity.class, bundle);
                            }
                        });
            }

        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Paging and pull-to-refresh are disabled, so the grid changes only through searches.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);
    }

    private void addData(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", member_id);
        params.put("key", keyword);

        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Goods/searchGoods", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<ProductBean>> baseData = BaseDataUtil.getDataList(s, ProductBean.class);
                    if (baseData.status == 1) {
                        // There is no paging here: each successful search swaps in the reply's
                        // list. A status other than 1 shows the server's message, and a parse
                        // failure shows the generic app_str7 text; in both cases the grid is left
                        // unchanged.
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
        });
    }

    @Override
    public void onClick(View v) {}

}
