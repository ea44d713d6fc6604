/*
 * Read-only variant of the product detail screen with no cart: it fetches the product by id and
 * shows its images, name, sales line, first spec price and reviews. Data flows from the addData
 * response callbacks into updateUI, which redraws the banner and the review list. A banner tap
 * opens the image preview at the tapped index.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.bean.ShopEvaluateBean;
import com.sellavia.bake.cellview.ShopEvaluationItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.ProductInfoData;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.glidemoudle.GlideImageLoader;
import com.sellavia.bake.view.MyListView;
import com.lzy.okgo.callback.StringCallback;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

public class ProductInfoShowActivity extends BaseActivity {
    public static final String TAG = ProductInfoShowActivity.class.getSimpleName();

    private Banner mBanner;
    private TextView tv_name;
    private TextView tv_salenum;
    private TextView tv_price;
    private MyListView mylistview;

    private CommonAdapter mAdapter = null;
    private ArrayList<ShopEvaluateBean> mBeans = null;
    private ArrayList<ImageBean> mImages;
    //上个页面传递的商品ID
    private String good_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productinfoshow);
        tintManager.setStatusBarTintResource(R.color.transparent);
        good_id = getIntentFromBundle("good_id");
        initView();
    }


    private void initView() {
        setBack();
        setTopTitle(getString(R.string.proinfo_str));
        mBanner = (Banner) findViewById(R.id.banner);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_salenum = (TextView) findViewById(R.id.tv_salenum);
        tv_price = (TextView) findViewById(R.id.tv_price);
        mylistview = (MyListView) findViewById(R.id.mylistview);
        mImages = new ArrayList<>();
        mBanner.setImageLoader(new GlideImageLoader()).setIndicatorGravity(BannerConfig.RIGHT);
        mBeans = new ArrayList<>();
        // Every review row is built as a ShopEvaluationItem. The list starts empty and is replaced
        // when a product is rendered.
        mAdapter = new CommonAdapter<ShopEvaluateBean>(mBeans, 1) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new ShopEvaluationItem(ctx);
            }
        };
        mylistview.setAdapter(mAdapter);
        addData();

        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Bundle bundle = new Bundle();
                // The preview gets the same list the banner shows, so the tapped position indexes
                // it directly.
                bundle.putSerializable("imgs", mImages);
                bundle.putInt("index", position);
                IntentUtil.startActivityNoAnim(ctx, ImagePreviewActivity.class, bundle);
            }
        });

        mylistview.setFocusable(false);
    }

    /**
     * Posts the user id and product id. Status 1 from a live or cached response renders the
     * product, another live status toasts the server message, and a live parse failure toasts a
     * generic error. onAfter hides the loading indicator shown here.
     */
    private void addData() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("good_id", good_id);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://hp.example/Home/Goods/goodsInfo", TAG, params,
                new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ProductInfoData> baseData = BaseDataUtil.getDataObject(s, ProductInfoData.class);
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
                    public void onAfter(String s, Exception e) {
                        hideLoading();
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            // A cached response is rendered without any toast, and a later live
                            // success renders over it.
                            BaseData<ProductInfoData> baseData = BaseDataUtil.getDataObject(s, ProductInfoData.class);
                            if (baseData.status == 1) {
                                updateUI(baseData.t);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * Null data leaves the screen as it was.
     */
    private void updateUI(ProductInfoData infoData) {
        if (infoData != null) {
            mImages.clear();
            // A leading ";" yields an empty first piece, skipped below, while split already drops
            // a trailing empty piece. So ";a.jpg;b.jpg;" gives two images.
            String[] imgs = infoData.goods_img.split(";");
            for (int i = 0; i < imgs.length; i++) {
                if (!imgs[i].isEmpty())//解决开始处常因;而分割的空字串
                    mImages.add(new ImageBean(imgs[i], "", imgs[i]));
            }
            mBanner.update(mImages);

            tv_name.setText(infoData.cn_name);
            // The sales line here formats month_num together with the first spec's name, so it is
            // written only when a spec exists. With no specs, both the sales and price text keep
            // their layout values.
            if (infoData.attr.size() > 0) {
                tv_salenum.setText(String.format(getString(R.string.product_str4), infoData.month_num, infoData.attr.get(0).attr_name));
                tv_price.setText(String.format("¥%s", infoData.attr.get(0).price));
            }
            // Replaces the adapter's list with the product's comments and redraws the reviews.
            mAdapter.setData(infoData.comment);
            mAdapter.notifyDataSetChanged();
        }
    }
}
