/*
 * Pays a pending order, the ToOrderData in extra "paybean", through Alipay in three chained steps.
 * First, getPayInfo asks the server for the Alipay parameters. Next, alipay builds the order
 * string and runs the SDK's PayTask on a pool thread. Finally, on resultStatus "9000", paySuccess
 * reports the payment to the server, posts RxBus event 18 and finishes. Any other result only
 * shows a toast.
 */
package com.sellavia.bake.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.AlipayInfoBean;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.ToOrderData;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.threadpool.ThreadPoolFactory;
import com.lzy.okgo.callback.StringCallback;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 选择支付方式（paybean 为待付款订单）
 */
public class ChoosePaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate before initView; initView and both requests read its order_id,
     * order_number and pay_price.
     */
    private ToOrderData mToOrderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosepayment);
        mToOrderData = (ToOrderData) getIntent().getSerializableExtra("paybean");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.pay_title));
        ((TextView) findViewById(R.id.tv_ordernumber)).setText(getString(R.string.pay_number, mToOrderData.order_number));
        ((TextView) findViewById(R.id.tv_price)).setText(getString(R.string.pay_price, StringUtils.formatPrice(mToOrderData.pay_price)));
        findViewById(R.id.btn_alipay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_alipay) {
            getPayInfo();
        }
    }

    /**
     * 获取支付宝订单参数
     */
    private void getPayInfo() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", mToOrderData.order_id);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Order/payInfo", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<AlipayInfoBean> baseData = BaseDataUtil.getDataObject(s, AlipayInfoBean.class);
                    if (baseData.status == 1) {
                        // Only status 1 moves on to payment, with the parameters carried in t.
                        alipay(baseData.t);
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
        });
    }

    /**
     * 调起支付宝（耗时，放在子线程）
     */
    private void alipay(AlipayInfoBean info) {
        // Builds key="value" pairs joined by "&", each server field inserted as received inside
        // double quotes, in the order partner, seller_id, out_trade_no, subject, body, total_fee,
        // notify_url.
        final String orderInfo = "partner=\"" + info.alipay_pid + "\""
                + "&seller_id=\"" + info.alipay + "\""
                + "&out_trade_no=\"" + info.outTradeNo + "\""
                + "&subject=\"" + info.orderSubject + "\""
                + "&body=\"" + info.orderBody + "\""
                + "&total_fee=\"" + info.price + "\""
                + "&notify_url=\"" + info.callbackUrl + "\"";
        // payV2 blocks until the Alipay flow ends, so it runs on a pool thread. Its result is
        // handed back to the UI thread because paySuccess shows the HUD and toasts.
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(ctx).payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact status "9000" leads to paySuccess; every other value,
                        // including a missing one, takes the else branch.
                        if ("9000".equals(result.get("resultStatus"))) {
                            paySuccess();
                        } else {
                            //未支付，订单保持待付款
                            ToastUtils.show(ctx, "支付未完成");
                        }
                    }
                });
            }
        });
    }

    /**
     * 通知服务器已支付
     */
    private void paySuccess() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", mToOrderData.order_id);
        params.put("pay_type", "1");
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Order/pay", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, "支付成功");
                        // Posting before the delayed finish lets subscribers to code 18 react
                        // while this screen is still open.
                        RxBus.getDefault().post(18, "");
                        postDelayFinish(500);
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
                // Runs after either outcome, so the HUD is hidden on every path.
                hideLoading();
                super.onAfter(s, e);
            }
        });
    }
}
