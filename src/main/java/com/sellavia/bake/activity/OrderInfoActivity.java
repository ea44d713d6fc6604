/*
 * Shows one order's details and lets the user act on it according to its status string. onCreate
 * reads the order id, initView binds views and an empty goods adapter, and addData posts the id to
 * the order-info endpoint, whose result updateUI turns into text, visibility and the goods list.
 * updateUI also stores the order in mOrderInfoBean, which every click handler reads. Button clicks
 * then cancel, delete or confirm the order through three POST helpers of the same shape, or open
 * payment, shop, review or goods-state screens. canRefresh links the goods-state screen back to
 * onResume so the order reloads once on return.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.pay.ChoosePaymentActivity;
import com.sellavia.bake.bean.OrderInfoBean;
import com.sellavia.bake.cellview.OrderInfoProItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.ToOrderData;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.TimeUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;
import com.sellavia.bake.view.CustomTextView;
import com.sellavia.bake.view.MyListView;
import com.sellavia.bake.view.UI;
import com.lzy.okgo.callback.StringCallback;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 订单详情
 */

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {


    private CustomTextView ll_shop;
    private MyListView mylistview;
    /**
     * Each view is filled in updateUI; item_del and item_handle change label and visibility with
     * the order status, so one view serves several actions.
     */
    private TextView item_name, item_address, order_number, order_time, pay_price, item_youhui, item_backmoney, message, order_peisongtime, item_handle, item_del;

    /**
     * The adapter is created once in initView and is later given each new list through setData.
     */
    private CommonAdapter mAdapter = null;
    private ArrayList<OrderInfoBean.GoodsListBean> mBeans = null;
    /**
     * Stays null until the first successful load, and onClick ignores every tap while it is null.
     */
    private OrderInfoBean mOrderInfoBean;
    /**
     * Set only before opening the goods-state screen, so onResume reloads the order only after
     * that trip.
     */
    private boolean canRefresh = false;
    /**
     * Sent with every order request built in addData; the action helpers instead send the id that
     * the server returned in mOrderInfoBean.
     */
    private String order_id = "";

    /**
     * The order id must be read before initView, because initView ends by calling addData, which
     * posts order_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);
        order_id = getIntentFromBundle("order_id");
        initView();
        mylistview.setFocusable(false);
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.orderinfo_str));
        ll_shop = (CustomTextView) findViewById(R.id.ll_shop);
        mylistview = (MyListView) findViewById(R.id.mylistview);
        item_name = (TextView) findViewById(R.id.item_name);
        item_address = (TextView) findViewById(R.id.item_address);
        order_number = (TextView) findViewById(R.id.order_number);
        order_time = (TextView) findViewById(R.id.order_time);
        pay_price = (TextView) findViewById(R.id.pay_price);
        item_youhui = (TextView) findViewById(R.id.item_youhui);
        item_backmoney = (TextView) findViewById(R.id.item_backmoney);
        message = (TextView) findViewById(R.id.message);
        order_peisongtime = (TextView) findViewById(R.id.order_peisongtime);
        item_handle = (TextView) findViewById(R.id.item_handle);
        item_del = (TextView) findViewById(R.id.item_del);

        ll_shop.setOnClickListener(this);
        item_del.setOnClickListener(this);
        item_handle.setOnClickListener(this);

        mBeans = new ArrayList<>();
        // Uses one view type, so every row, the synthetic freight row included, is drawn by
        // OrderInfoProItem.
        mAdapter = new CommonAdapter<OrderInfoBean.GoodsListBean>(mBeans, 1) {
            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new OrderInfoProItem();
            }
        };
        mylistview.setAdapter(mAdapter);
        // The first load runs here, after the adapter is attached, so updateUI can push rows into
        // it.
        addData();
    }


    /**
     * Reloads only when canRefresh was set, then clears it so later resumes do not refetch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (canRefresh) {
            addData();
            canRefresh = false;
        }
    }

    /**
     * Loads the order; the loading indicator shown here is hidden in onAfter, which the callback
     * runs after success or failure.
     */
    private void addData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", order_id);
        showLoading();
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/Order/orderInfo", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // Any exception from parsing or from updateUI (for example a missing
                    // member_info or goods_list) lands in the catch and shows the generic app_str7
                    // message instead of crashing.
                    BaseData<OrderInfoBean> baseData = BaseDataUtil.getDataObject(s, OrderInfoBean.class);
                    // A status other than 1 leaves the screen unchanged and shows the server's
                    // msg.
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
                super.onAfter(s, e);
                hideLoading();
            }
        });


    }

    /**
     * Fills every view from the order; it is also the only place that sets mOrderInfoBean, which
     * the click handlers depend on.
     */
    private void updateUI(OrderInfoBean infoBean) {
        mOrderInfoBean = infoBean;
        ImageLoaderFactory.displayRoundImage(ctx, mOrderInfoBean.member_info.logo, ll_shop.getLeftIV());
        ll_shop.setLeftTv(mOrderInfoBean.member_info.company_name, "");
        pay_price.setText(String.format("¥%s", mOrderInfoBean.pay_price));

        // Name and phone are joined by two tab characters, for example "Li\t\t138...".
        item_name.setText(String.format("%1$s\t\t%2$s", mOrderInfoBean.consignee, mOrderInfoBean.tel));
        // The address parts are concatenated with no separator in between.
        item_address.setText(mOrderInfoBean.province + mOrderInfoBean.city + mOrderInfoBean.area + mOrderInfoBean.address);
        order_number.setText(String.format(getString(R.string.orderinfo_str6), mOrderInfoBean.order_number));
        order_time.setText(String.format(getString(R.string.orderinfo_str7), TimeUtils.stampToDate(mOrderInfoBean.create_time)));
        // The refund line appears only when back_price parses to more than zero; a zero or
        // unparseable value hides it.
        if (StringUtils.string2float(mOrderInfoBean.back_price) > 0) {
            item_backmoney.setText(String.format(getString(R.string.product_str12), mOrderInfoBean.back_price));
            item_backmoney.setVisibility(View.VISIBLE);
        } else {
            item_backmoney.setVisibility(View.GONE);
        }
        // The delivery-time line is hidden when send_time is null or empty.
        if (!TextUtils.isEmpty(mOrderInfoBean.send_time)) {
            order_peisongtime.setVisibility(View.VISIBLE);
            order_peisongtime.setText(String.format(getString(R.string.orderinfo_str9), mOrderInfoBean.send_time));
        } else {
            order_peisongtime.setVisibility(View.GONE);
        }
        message.setText(mOrderInfoBean.message);
        // Copies goods_list so the freight row added below does not change goods_list itself; the
        // receipt branch in onClick counts goods_list and must not see that extra row.
        mBeans = new ArrayList<>(mOrderInfoBean.goods_list);
        // Freight is shown as an extra goods row with quantity 1; for example, freight "6" adds a
        // row named 运费 (freight) priced 6, while "0" adds none.
        if (StringUtils.string2float(mOrderInfoBean.freight) > 0) {
            OrderInfoBean.GoodsListBean freightBean = new OrderInfoBean.GoodsListBean();
            freightBean.cn_name = "运费";
            freightBean.goods_sum = "1";
            freightBean.goods_price = mOrderInfoBean.freight;
            mBeans.add(freightBean);
        }
        mAdapter.setData(mBeans);
        mAdapter.notifyDataSetChanged();
        // The discount is whatever the order price exceeds payment plus balance; for example, 100
        // − 80 − 5 = 15 shows a discount of 15, while 100 − 95 − 5 = 0 shows none.
        float youhui = StringUtils.string2float(mOrderInfoBean.order_price) - StringUtils.string2float(mOrderInfoBean.pay_price) -
                StringUtils.string2float(mOrderInfoBean.use_balance);
        StringBuilder stringBuilder = new StringBuilder();
        if (youhui > 0) {
            stringBuilder.append(String.format(getString(R.string.orderinfo_str11), StringUtils.formatPrice(youhui)));
        }
        // The balance text is prefixed by two tabs even when no discount text precedes it.
        if (StringUtils.string2float(mOrderInfoBean.use_balance) > 0) {
            stringBuilder.append("\t\t");
            stringBuilder.append(String.format(getString(R.string.orderinfo_str12), mOrderInfoBean.use_balance));
        }
        // The line is hidden only when neither the discount nor the balance part was added.
        item_youhui.setVisibility(stringBuilder.toString().isEmpty() ? View.GONE : View.VISIBLE);
        item_youhui.setText(stringBuilder.toString());
        // item_del shows for status "0" or "7" with the delete label; the next check can also show
        // it for status "1" with is_confirm "0", relabelled with order_str6a, and onClick uses the
        // same test to choose cancel instead of delete.
        if ("0".equals(mOrderInfoBean.status) || "7".equals(mOrderInfoBean.status)) {
            item_del.setVisibility(View.VISIBLE);
        } else {
            item_del.setVisibility(View.GONE);
        }
        if ("1".equals(mOrderInfoBean.status) && "0".equals(mOrderInfoBean.is_confirm)) {
            item_del.setVisibility(View.VISIBLE);
            item_del.setText(getString(R.string.order_str6a));
        } else {
            item_del.setText(getString(R.string.order_str6));
        }
        // Picks one main action: 去结算 (checkout) for "0", 确定收货 (confirm receipt) for "1" with
        // is_confirm "1" or for "4", 去评价 (review) for "7" not yet commented; any other status
        // hides the button.
        String handStr = "";
        if ("0".equals(mOrderInfoBean.status)) {
            handStr = "去结算";
        } else if ("1".equals(mOrderInfoBean.status) && "1".equals(mOrderInfoBean.is_confirm)) {
            handStr = "确定收货";
        } else if ("4".equals(mOrderInfoBean.status)) {
            handStr = "确定收货";
        } else if ("7".equals(mOrderInfoBean.status) && !"1".equals(mOrderInfoBean.is_comment)) {
            handStr = "去评价";
        }
        if (!handStr.isEmpty()) {
            item_handle.setVisibility(View.VISIBLE);
            item_handle.setText(handStr);
        } else {
            item_handle.setVisibility(View.GONE);
        }
    }

    /**
     * Routes taps on the shop header, the delete/cancel button and the main action button.
     */
    @Override
    public void onClick(View v) {
        if (null == mOrderInfoBean) return;
        switch (v.getId()) {
            case R.id.ll_shop:
                Bundle bundle = new Bundle();
                bundle.putString("company_id", mOrderInfoBean.member_info.member_id);
                IntentUtil.startActivity(ctx, ShopActivity.class, bundle);
                break;
            case R.id.item_del:
                // This cancel-or-delete test must stay in step with the one in updateUI that sets
                // the button label, or the dialog would not match the button text.
                if ("1".equals(mOrderInfoBean.status) && "0".equals(mOrderInfoBean.is_confirm)) {
                    final NormalDialog dialog = new NormalDialog(ctx);
                    dialog.content("是否取消该订单?")
                            .style(1)
                            .titleTextSize(18)
                            .showAnim(new BounceTopEnter())
                            .dismissAnim(new SlideBottomExit())
                            .show();

                    // The first listener only closes the dialog; the second confirms the action.
                    dialog.setOnBtnClickL(
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                }
                            },
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    // Posts code 18 with "del" on the default bus before the
                                    // cancel request is sent, so it goes out whatever the server
                                    // answers.
                                    RxBus.getDefault().post(18, "del");
                                    cancleOrder(mOrderInfoBean.order_id);
                                }
                            });
                } else {
                    final NormalDialog dialog = new NormalDialog(ctx);
                    dialog.content("是否删除该订单?")
                            .style(1)
                            .titleTextSize(18)
                            .showAnim(new BounceTopEnter())
                            .dismissAnim(new SlideBottomExit())
                            .show();

                    dialog.setOnBtnClickL(
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                }
                            },
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    RxBus.getDefault().post(18, "del");
                                    // Deletes by the id from the loaded order rather than the id
                                    // received through the intent.
                                    delOrder(mOrderInfoBean.order_id);
                                }
                            });
                }
                break;
            case R.id.item_handle:
                // Posted for every tap on the main button, before the status switch and also for
                // statuses with no case below.
                RxBus.getDefault().post(18, "del");
                // Status "1" is handled here without checking is_confirm, because updateUI shows
                // this button for "1" only when is_confirm is "1".
                switch (mOrderInfoBean.status) {
                    case "0": //去付款
                        Bundle bundlejs = new Bundle();
                        ToOrderData mToOrderData = new ToOrderData();
                        mToOrderData.order_id = mOrderInfoBean.order_id;
                        mToOrderData.order_number = mOrderInfoBean.order_number;
                        // Prices are parsed to floats for the payment data, while use_balance and
                        // original_price are passed as the original strings.
                        mToOrderData.order_price = StringUtils.string2float(mOrderInfoBean.order_price);
                        mToOrderData.pay_price = StringUtils.string2float(mOrderInfoBean.pay_price);
                        mToOrderData.use_balance = mOrderInfoBean.use_balance;
                        mToOrderData.original_price = mOrderInfoBean.original_price;
                        bundlejs.putSerializable("paybean", mToOrderData);
                        IntentUtil.startActivity(ctx, ChoosePaymentActivity.class, bundlejs);
                        // This screen is closed once payment starts, so returning does not land on
                        // the stale unpaid order.
                        finish();
                        break;
                    case "1":
                    case "4": //确认收货
                        // A single item is confirmed after a yes/no dialog; with more items an
                        // action sheet offers confirming everything or going to the per-item
                        // goods-state screen.
                        if(mOrderInfoBean.goods_list.size() == 1){
                            final NormalDialog dialogsh = new NormalDialog(ctx);
                            dialogsh.content("是否确定收货?")
                                    .style(1)
                                    .titleTextSize(18)
                                    .showAnim(new BounceTopEnter())
                                    .dismissAnim(new SlideBottomExit())
                                    .show();

                            dialogsh.setOnBtnClickL(
                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            dialogsh.dismiss();
                                        }
                                    },
                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            dialogsh.dismiss();
                                            confirmOrder(mOrderInfoBean.order_id);
                                        }
                                    });
                        }else {
                            final String[] str = getResources().getStringArray(R.array.shouhuo);
                            UI.showActionSheetDialog(ctx, str, null, new UI.OnOperItemClickListerer() {
                                @Override
                                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 confirms the whole order; any other position
                                    // opens the goods-state screen and sets canRefresh so this
                                    // order reloads on return.
                                    if (position == 0) {
                                        confirmOrder(mOrderInfoBean.order_id);
                                    } else {
                                        canRefresh = true;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("order_id", mOrderInfoBean.order_id);
                                        IntentUtil.startActivity(ctx, OrderGoodStateActivity.class, bundle);
                                    }
                                }
                            });
                        }
                        break;
                    case "7": //去评价
                        // The review screen opens only when is_comment is not "1"; otherwise the
                        // tap does nothing beyond the bus post above.
                        if (!"1".equals(mOrderInfoBean.is_comment)) {
                            Bundle bundlecom = new Bundle();
                            bundlecom.putString("member_id", mOrderInfoBean.member_info.member_id);
                            bundlecom.putString("company_name", mOrderInfoBean.member_info.company_name);
                            bundlecom.putString("order_id", mOrderInfoBean.order_id);
                            IntentUtil.startActivity(ctx, EvaluateShopActivity.class, bundlecom);
                            finish();
                        }
                        break;
                }
                break;

        }
    }


    /**
     * Deletes the order; on status 1 it shows the server's msg and calls postDelayFinish with 500
     * ms, otherwise it only shows the msg.
     */
    private void delOrder(String orderId) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", orderId);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/Order/del", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // The response is parsed without a data payload, and only status and msg are
                    // read.
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        postDelayFinish(500L);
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

    /**
     * Cancels the order in the same request and response pattern as delOrder, only against the
     * cancelOrder endpoint.
     */
    private void cancleOrder(String orderId) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", orderId);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/Order/cancelOrder", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        postDelayFinish(500L);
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

    /**
     * Confirms receipt of the whole order in the same pattern; both receipt paths in onClick end
     * here.
     */
    private void confirmOrder(String orderId) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", orderId);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/Order/confirm", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        postDelayFinish(500L);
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

}
