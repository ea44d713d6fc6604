/*
 * Shows the checkout screen for one shop's cart and turns it into an order. The cart arrives as a
 * serialized intent extra, and its goods feed three things: the list view, a locally computed
 * discounted total, and the semicolon-joined goods, attribute and count fields of the order
 * request. Two requests start when the screen opens and run independently: one loads delivery-time
 * options and one loads the default address. The address can also come back from the address
 * screen. Submitting posts the order and, on success, hands the returned payment data to
 * ChoosePaymentActivity and closes this screen.
 */
package com.sellavia.bake.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.AddressManageActivity;
import com.sellavia.bake.bean.AddressBean;
import com.sellavia.bake.bean.DeliveryTimeBean;
import com.sellavia.bake.bean.ShopCartBean;
import com.sellavia.bake.cellview.SettlementInfoItem;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.dataresult.ToOrderData;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.KeyboardUtils;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.MyListView;
import com.sellavia.bake.view.UI;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 结算页面
 */

public class SettlementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cart read from the "cartBean" extra; initView and the order builders read its fields
     * directly, so the extra has to be present.
     */
    private ShopCartBean mShopCartBean = null;
    private TextView item_name;
    private TextView item_address;
    private RelativeLayout rl_noAddress;
    private TextView shopnameTV;
    private MyListView mylistview;
    private TextView tv_money;
    private TextView tv_peisongtime;
    private EditText et_content;
    private TextView tv_relmoney;
    /**
     * Null means no address is chosen, and submit refuses to send while it is null; only
     * updateAddressUI assigns it.
     */
    private AddressBean mAddressBean = null;
    /**
     * Labels for the delivery-time sheet: filled by the deliveryTime response (network or cache),
     * or with three local strings if still empty when tapped.
     */
    private ArrayList<String> deliverytimts;
    /**
     * Sent as send_time; initView replaces this empty default with a resource string before any
     * tap.
     */
    private String deliverytime = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        // Must be read before initView, which uses the cart immediately.
        mShopCartBean = (ShopCartBean) getIntent().getSerializableExtra("cartBean");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.settlement_str));
        item_name = (TextView) findViewById(R.id.item_name);
        item_address = (TextView) findViewById(R.id.item_address);
        rl_noAddress = (RelativeLayout) findViewById(R.id.rl_noAddress);
        shopnameTV = (TextView) findViewById(R.id.shopnameTV);
        mylistview = (MyListView) findViewById(R.id.mylistview);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_peisongtime = (TextView) findViewById(R.id.tv_peisongtime);
        tv_relmoney = (TextView) findViewById(R.id.tv_relmoney);

        findViewById(R.id.ll_select).setOnClickListener(this);
        findViewById(R.id.tv_sumbit).setOnClickListener(this);
        findViewById(R.id.item_peisong).setOnClickListener(this);
        shopnameTV.setText(mShopCartBean.member_name);
        deliverytimts = new ArrayList<>();
        // Each entry of buyGoods is rendered by a SettlementInfoItem.
        final CommonAdapter<ShopData.GoodsBean.GoodsListBean> mAdapter = new CommonAdapter<ShopData.GoodsBean.GoodsListBean>(mShopCartBean.buyGoods, 1) {
            @Override
            @NonNull
            public AdapterItem createItem(Object o) {
                return new SettlementInfoItem();
            }
        };
        mylistview.setAdapter(mAdapter);
        // This total is recomputed here from per-item discounts and shown in tv_relmoney,
        // separately from the cart's own payMoney shown in tv_money.
        float relpay = 0.0f;
        for (int i = 0; i < mShopCartBean.buyGoods.size(); i++) {
            ShopData.GoodsBean.GoodsListBean goodbean = mShopCartBean.buyGoods.get(i);
            // Unit price comes from the attribute variant the buyer picked, at index buyAttrP.
            float price = StringUtils.string2float(goodbean.attr.get(goodbean.buyAttrP).price);
            float sinP = goodbean.buyCount * price;
            // Type "1" subtracts preferential_price per unit, e.g. price 20, count 5, amount 3,
            // preferential_buy_num 2: 2 < 5, so 100 - 2*3 = 94.
            if ("1".equals(goodbean.preferential_type)) {
                //减免

                float dir = StringUtils.string2float(goodbean.preferential_price);
                int preferential_buy_num = StringUtils.string2integer(goodbean.preferential_buy_num);
                // The cap applies only when it is positive and below the count; zero, an
                // unparsable value or a cap of at least the count discounts every unit.
                if (preferential_buy_num > 0 && preferential_buy_num < goodbean.buyCount) {
                    sinP = sinP - preferential_buy_num * dir;
                } else
                    sinP = sinP - goodbean.buyCount * dir;
            } else if ("2".equals(goodbean.preferential_type)) {
                //打折
                int preferential_buy_num = StringUtils.string2integer(goodbean.preferential_buy_num);
                if (preferential_buy_num > 0 && preferential_buy_num < goodbean.buyCount) {
                    // Type "2" treats preferential_price as tenths of the price, e.g. price 20,
                    // count 5, value 8, cap 2: 8*20/10*2 = 32 for capped units plus 3*20 = 60 at
                    // full price, giving 92.
                    sinP = StringUtils.string2float(goodbean.preferential_price) * price / 10.0f * preferential_buy_num;
                    sinP += (goodbean.buyCount - preferential_buy_num) * price;
                } else
                    sinP = StringUtils.string2float(goodbean.preferential_price) * sinP / 10.0f;

            }
            relpay += sinP;
        }
        tv_relmoney.setText(String.format("¥%s", StringUtils.formatPrice(relpay)));
        tv_money.setText(String.format("¥%s", StringUtils.formatPrice(mShopCartBean.payMoney)));
        KeyboardUtils.hideSoftInput(ctx);
        // Asynchronous; its result only refills deliverytimts and does not touch deliverytime or
        // tv_peisongtime.
        getDeliveryTime();
        deliverytime = getString(R.string.shop_str17);
        // Also asynchronous; the screen stays usable, but submit is blocked until an address is
        // set.
        getDefaultAddress();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //选择收货地址
            case R.id.ll_select:
                Bundle bundle = new Bundle();
                bundle.putString("type", "select");
                // Request code 100 is what onActivityResult checks for.
                IntentUtil.startActivityForResult(ctx, AddressManageActivity.class, 100, bundle);
                break;
            //选择配送时间
            case R.id.item_peisong:
                // Local options are used only if no delivery-time response has filled the list
                // yet.
                if (deliverytimts.size() == 0) {
                    deliverytimts.add(getString(R.string.shop_str15));
                    deliverytimts.add(getString(R.string.shop_str16));
                    deliverytimts.add(getString(R.string.shop_str17));
                }
                UI.showActionSheetDialog(ctx, deliverytimts.toArray(new String[deliverytimts.size()]), null, new UI.OnOperItemClickListerer() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the same list that was passed to the sheet, so the
                        // label and value stay aligned.
                        deliverytime = deliverytimts.get(position);
                        tv_peisongtime.setText(deliverytime);

                    }
                });
                break;
            //提交订单
            case R.id.tv_sumbit:
                submit();
                break;

        }
    }

    private void submit() {
        if (mAddressBean == null) {
            ToastUtils.show(ctx, "还没选择收货地址");
            return;
        }

        // Trimmed note; an empty note is still sent as an empty message.
        String content = et_content.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("member_id", mShopCartBean.member_id);
        params.put("tel", mAddressBean.tel);
        params.put("province", mAddressBean.province);
        params.put("city", mAddressBean.city);
        params.put("area", mAddressBean.area);
        params.put("address", mAddressBean.address);
        params.put("consignee", mAddressBean.consignee);
        params.put("ads_longitude", mAddressBean.ads_longitude);
        params.put("ads_latitude", mAddressBean.ads_latitude);
        params.put("message", content);
        params.put("send_time", deliverytime);
        // These three fields are parallel lists in buyGoods order, so the server can pair id,
        // attribute and count by position.
        params.put("goods_id", getGoodIds());
        params.put("attr_id", getAttrId());
        params.put("goods_num", getGoodNum());


        showLoading();
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Order/add", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ToOrderData> baseData = BaseDataUtil.getDataObject(s, ToOrderData.class);
                    // On status 1, the returned order goes to the payment screen, and finish
                    // removes this screen so Back does not return to a submitted checkout.
                    if (baseData.status == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("paybean", baseData.t);
                        IntentUtil.startActivity(ctx, ChoosePaymentActivity.class, bundle);
                        finish();
                    } else {
                        // Any other status shows the server's message and leaves the screen open
                        // for another try.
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

    private void getDeliveryTime() {
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Order/deliveryTime", "deliveryTime", null, new
                StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ArrayList<DeliveryTimeBean>> baseData = BaseDataUtil.getDataList(s, DeliveryTimeBean.class);
                            if (baseData.status == 1) {
                                ArrayList<DeliveryTimeBean> list = baseData.t;
                                // Clearing first makes the later of the cached and network
                                // responses replace the list instead of appending duplicates.
                                deliverytimts.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    deliverytimts.add(list.get(i).delivery_time);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            BaseData<ArrayList<DeliveryTimeBean>> baseData = BaseDataUtil.getDataList(s, DeliveryTimeBean.class);
                            if (baseData.status == 1) {
                                ArrayList<DeliveryTimeBean> list = baseData.t;
                                deliverytimts.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    deliverytimts.add(list.get(i).delivery_time);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getDefaultAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        // Any status other than 1, or a parse error, leaves mAddressBean null, and the no-address
        // view is never shown from here.
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Address/defaultAddress", params, new
                StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<AddressBean> baseData = BaseDataUtil.getDataObject(s, AddressBean.class);
                            if (baseData.status == 1) {
                                updateAddressUI(baseData.t);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Joins ids with ";" and no trailing separator, e.g. ids 4, 9, 12 give "4;9;12"; an empty cart
     * gives "".
     */
    private String getGoodIds() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < mShopCartBean.buyGoods.size(); i++) {
            buffer.append(mShopCartBean.buyGoods.get(i).id);
            if (i != mShopCartBean.buyGoods.size() - 1)
                buffer.append(";");
        }
        return buffer.toString();
    }

    private String getAttrId() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < mShopCartBean.buyGoods.size(); i++) {
            // Uses the same buyAttrP index as the price calculation, so the attribute sent matches
            // the one priced.
            buffer.append(mShopCartBean.buyGoods.get(i).attr.get(mShopCartBean.buyGoods.get(i).buyAttrP).attr_id);
            if (i != mShopCartBean.buyGoods.size() - 1)
                buffer.append(";");
        }
        return buffer.toString();
    }

    private String getGoodNum() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < mShopCartBean.buyGoods.size(); i++) {
            buffer.append(mShopCartBean.buyGoods.get(i).buyCount);
            if (i != mShopCartBean.buyGoods.size() - 1)
                buffer.append(";");
        }
        return buffer.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100; a result without the "addess" extra clears the current address.
        if (requestCode == 100 && resultCode == 100) {
            if (data.hasExtra("addess")) {
                AddressBean addressBean = (AddressBean) data.getSerializableExtra("addess");
                updateAddressUI(addressBean);
            } else
                updateAddressUI(null);
        }
    }

    /**
     * Single place that keeps mAddressBean and the visible address views in step.
     */
    private void updateAddressUI(AddressBean addressBean) {
        mAddressBean = addressBean;
        if (addressBean == null) {
            rl_noAddress.setVisibility(View.VISIBLE);
            item_name.setVisibility(View.GONE);
            item_address.setVisibility(View.GONE);
        } else {
            rl_noAddress.setVisibility(View.GONE);
            item_name.setVisibility(View.VISIBLE);
            item_address.setVisibility(View.VISIBLE);
            // Two tabs separate consignee and phone on the first line.
            item_name.setText(String.format("%1$s\t\t%2$s", addressBean.consignee, addressBean.tel));
            // Address parts are concatenated with no separators.
            item_address.setText(addressBean.province + addressBean.city + addressBean.area + addressBean.address);
        }
    }
}
