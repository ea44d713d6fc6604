package com.sellavia.bake.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.MainTypeBean;
import com.sellavia.bake.bean.SortBean;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of every screen: translucent status bar tinted with the app colour, the title bar helpers
 * (ids of layout_titlebar), a modal loading HUD, flat intent extras and the shared menu lists.
 * Requests are tagged with the activity and cancelled in onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity ctx;
    protected SystemBarTintManager tintManager;
    private SVProgressHUD mHUD = null;
    /** Set when a screen makes the status bar's tint transparent to put a header image under it. */
    private boolean headerUnderStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        tintManager = new SystemBarTintManager(this) {
            @Override
            public void setStatusBarTintResource(int res) {
                super.setStatusBarTintResource(res);
                headerUnderStatusBar = res == R.color.transparent;
            }
        };
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.btcolor_nor);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The status bar is translucent: the content starts below it, but for a header image put under it.
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (root != null && !headerUnderStatusBar) {
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + tintManager.getConfig().getStatusBarHeight(),
                    root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    public void setBack() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTopTitle(String title) {
        ((TextView) findViewById(R.id.tb_ctv)).setText(title);
    }

    public TextView setTopRightTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.tb_rtv);
        tv.setText(title);
        tv.setVisibility(View.VISIBLE);
        return tv;
    }

    public ImageView setTopRightIV(int resId) {
        ImageView iv = (ImageView) findViewById(R.id.tb_rightiv);
        iv.setImageResource(resId);
        iv.setVisibility(View.VISIBLE);
        return iv;
    }

    public void showLoading() {
        showLoading("加载中...", false);
    }

    /**
     * Shows the modal HUD unless it is already up; a cancelable one goes away on touch or back.
     */
    public void showLoading(String msg, boolean cancelable) {
        if (mHUD == null) {
            mHUD = new SVProgressHUD(this);
        }
        if (!mHUD.isShowing()) {
            mHUD.showWithStatus(msg, cancelable ? SVProgressHUD.SVProgressHUDMaskType.ClearCancel
                    : SVProgressHUD.SVProgressHUDMaskType.Clear);
        }
    }

    public void hideLoading() {
        if (mHUD != null && mHUD.isShowing()) {
            mHUD.dismiss();
        }
    }

    /**
     * String extra of the starting intent, "" when absent.
     */
    public String getIntentFromBundle(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    public int getIntFromBundle(String key, int def) {
        return getIntent().getIntExtra(key, def);
    }

    public void postDelayFinish(long delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delayMillis);
    }

    /**
     * Loads the goods categories into App's type list (same request and cache as the type tab).
     */
    public void getGoodTypes() {
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/Goods/classList", "goodtypes",
                null, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        setTypes(s);
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        setTypes(s);
                    }
                });
    }

    private void setTypes(String s) {
        BaseData<ArrayList<MainTypeBean>> baseData = BaseDataUtil.getDataList(s, MainTypeBean.class);
        if (baseData.status == 1 && baseData.t != null) {
            App.getInstance().setTypeList(baseData.t);
        }
    }

    /**
     * Fills App's sort list with the fixed sort options. sort_id is sent as "sort" ("0" server
     * order, "1" sales, "2" rating, "3" price or minimum order, "4" newest) and picks the menu
     * icon drop_icon1..5.
     */
    public void getSortList() {
        String[] names = {"默认排序", "销量最高", "评分最高", "价格最低", "最新上架"};
        int[] icons = {R.mipmap.drop_icon1, R.mipmap.drop_icon2, R.mipmap.drop_icon3,
                R.mipmap.drop_icon4, R.mipmap.drop_icon5};
        ArrayList<SortBean> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            SortBean bean = new SortBean();
            bean.sort_id = String.valueOf(i);
            bean.name = names[i];
            bean.resid = icons[i];
            list.add(bean);
        }
        App.getInstance().setSortList(list);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
