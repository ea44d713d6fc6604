/*
 * Creates or edits one delivery address that is held in a single AddressBean, which every handler
 * writes to. A "bean" extra in the launching intent gives edit mode with prefilled fields. Without
 * it, a blank bean is used and the region fields are prefilled from the signInfo request. Region
 * and coordinates come from that request or from a one-shot AMap location fix. Name, phone and
 * detail text are read from the inputs only at submit. Submit posts the whole bean to the update
 * or add endpoint and closes the screen after a success reply.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.AddressBean;
import com.sellavia.bake.bean.SignInfoBean;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

@Deprecated
public class AddressInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name, et_phone, et_addressinfo;
    private ImageView check_mr, check_ms, check_default;
    private TextView tv_address, tv_default;
    /**
     * Set only when a bean arrives through the intent. It chooses between the update and add
     * endpoints in addAddress.
     */
    private boolean isEdit = false;

    /**
     * This is the one object posted on submit. The gender, default and location handlers write
     * into it directly, while the text inputs are copied in only by submit.
     */
    private AddressBean mAddressBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressinfo);
        if (getIntent().hasExtra("bean")) {
            // The passed bean puts the screen into edit mode.
            mAddressBean = (AddressBean) getIntent().getSerializableExtra("bean");
            isEdit = true;
        } else {
            mAddressBean = new AddressBean();
        }
        // initView must run before init, because init writes into the views that initView looks
        // up.
        initView();
        init(mAddressBean);
    }


    /**
     * Prefills only when add_id is non-empty. A sex value of "1" selects the check_ms option, and
     * any other value selects check_mr. An is_default of "1" ticks the default box.
     */
    private void init(AddressBean addressBean) {
        if (!addressBean.add_id.isEmpty()) {
            et_name.setText(addressBean.consignee);
            if ("1".equals(addressBean.sex)) {
                check_mr.setSelected(false);
                check_ms.setSelected(true);
            } else {
                check_mr.setSelected(true);
                check_ms.setSelected(false);
            }
            et_phone.setText(addressBean.tel);
            // Region parts are joined with no separator. For example, a province "A", city "B" and
            // area "C" display as "ABC".
            tv_address.setText(addressBean.province + addressBean.city + addressBean.area);
            et_addressinfo.setText(addressBean.address);
            check_default.setSelected("1".equals(addressBean.is_default));
        }
    }

    private void initView() {
        setBack();
        // The title is chosen by whether add_id is empty, not by isEdit.
        if (mAddressBean.add_id.isEmpty()) {
            setTopTitle(getString(R.string.address_str6));
        } else {
            setTopTitle(getString(R.string.address_str21));
        }
        // Taps on the top-right title go to onClick, where the tb_rtv case calls submit.
        setTopRightTitle(getString(R.string.address_str20)).setOnClickListener(this);

        et_name = (EditText) findViewById(R.id.et_name);
        check_mr = (ImageView) findViewById(R.id.check_mr);
        check_ms = (ImageView) findViewById(R.id.check_ms);

        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        et_addressinfo = (EditText) findViewById(R.id.et_addressinfo);
        check_default = (ImageView) findViewById(R.id.check_default);
        tv_default = (TextView) findViewById(R.id.tv_default);

        check_mr.setOnClickListener(this);
        check_ms.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        check_default.setOnClickListener(this);
        // Only a new address gets the signInfo prefill, which fills the region and coordinates.
        if (mAddressBean.add_id.isEmpty()) getSignInfo();

    }


    @Override
    public void onClick(View v) {
        // check_mr and check_ms act as a radio pair that sets sex to "0" or "1". A tap on the
        // address text locates only while that text is empty, but the location icon always locates
        // again.
        switch (v.getId()) {
            case R.id.check_mr:
                check_mr.setSelected(true);
                check_ms.setSelected(false);
                mAddressBean.sex = "0";
                break;
            case R.id.check_ms:
                check_mr.setSelected(false);
                check_ms.setSelected(true);
                mAddressBean.sex = "1";
                break;
            case R.id.tv_address:
                if (tv_address.getText().toString().isEmpty()) {
                    startSingleLocation();
                }
                break;
            case R.id.iv_location:
                startSingleLocation();
                break;
            case R.id.check_default:
                // Toggles the default flag. Any value other than "1", null included, becomes "1".
                // For example, "0" becomes "1" and the box is ticked, and the next tap turns it
                // back to "0" and unticks it.
                if ("1".equals(mAddressBean.is_default)) {
                    mAddressBean.is_default = "0";
                } else {
                    mAddressBean.is_default = "1";
                }
                check_default.setSelected(mAddressBean.is_default.equals("1"));
                break;
            case R.id.tb_rtv:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks name, phone and detail address in that order. The first empty one shows a toast and
     * stops, so the later fields are not copied into the bean. Province, city, area and
     * coordinates are not checked here and are sent as they stand in the bean.
     */
    private void submit() {
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(ctx, "姓名不能为空");
            return;
        } else {
            mAddressBean.consignee = name;
        }
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(ctx, "电话不能为空");
            return;
        } else {
            mAddressBean.tel = phone;
        }
        String addressinfo = et_addressinfo.getText().toString().trim();
        if (TextUtils.isEmpty(addressinfo)) {
            Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mAddressBean.address = addressinfo;
        }
        addAddress(mAddressBean);
    }


    /**
     * 添加或修改收货地址
     */
    private void addAddress(AddressBean addressBean) {
        // Paired with hideLoading in onAfter, so the indicator is cleared on success and on
        // failure.
        showLoading();
        String url;
        if (isEdit) {
            url = "https://bakery.example/Home/Address/update";
        } else {
            url = "https://bakery.example/Home/Address/add";
        }
        // Every bean field is sent along with the current user's id. add_id is included even when
        // adding.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("add_id", addressBean.add_id);
        params.put("consignee", addressBean.consignee);
        params.put("province", addressBean.province);
        params.put("city", addressBean.city);
        params.put("area", addressBean.area);
        params.put("address", addressBean.address);
        params.put("tel", addressBean.tel);
        params.put("is_default", addressBean.is_default);
        params.put("ads_longitude", addressBean.ads_longitude);
        params.put("ads_latitude", addressBean.ads_latitude);
        params.put("sex", addressBean.sex);
        HttpUtils.requestPostForOkGo(ctx, ctx, url, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // A status of 1 means success. The server's msg is shown in both cases, and on
                    // success the screen closes 500 ms after the toast appears.
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        postDelayFinish(500);
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed falls back to the generic app_str7 message.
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

    //高德定位
    private AMapLocationClient locationClientSingle = null;

    /**
     * Acts only on a non-null fix with a success error code. It overwrites the region and
     * coordinates, and it replaces the detail address with street plus street number. Anything the
     * user typed in that field is replaced. Coordinates are stored as strings through
     * concatenation with "".
     */
    AMapLocationListener locationSingleListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                mAddressBean.province = location.getProvince();
                mAddressBean.city = location.getCity();
                mAddressBean.area = location.getDistrict();
                mAddressBean.address = location.getStreet() + location.getStreetNum();
                mAddressBean.ads_latitude = location.getLatitude() + "";
                mAddressBean.ads_longitude = location.getLongitude() + "";
                tv_address.setText(mAddressBean.province + mAddressBean.city + mAddressBean.area);
                et_addressinfo.setText(mAddressBean.address);
            }
        }
    };

    /**
     * The client is created once and reused on later taps. A new option and the listener are set
     * on every call before starting.
     */
    void startSingleLocation() {
        if (null == locationClientSingle) {
            locationClientSingle = new AMapLocationClient(getApplicationContext());
        }
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        // Requests one fix with address data, with the location cache off, so each call reports a
        // fresh position rather than a cached one.
        locationClientOption.setOnceLocation(true);
        locationClientOption.setNeedAddress(true);
        locationClientOption.setLocationCacheEnable(false);
        locationClientSingle.setLocationOption(locationClientOption);
        locationClientSingle.setLocationListener(locationSingleListener);
        locationClientSingle.startLocation();
    }

    void stopSingleLocation() {
        if (null != locationClientSingle) {
            locationClientSingle.stopLocation();
        }
    }

    /**
     * Stops any running request, then destroys and drops the client so it does not outlive the
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != locationClientSingle) {
            stopSingleLocation();
            locationClientSingle.onDestroy();
            locationClientSingle = null;
        }
    }

    /**
     * 获取申请默认信息
     */
    private void getSignInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://bakery.example/Home/User/signInfo", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<SignInfoBean> baseData = BaseDataUtil.getDataObject(s, SignInfoBean.class);
                    if (baseData.status == 1) {
                        SignInfoBean signInfoBean = baseData.t;

                        mAddressBean.province = signInfoBean.province;
                        mAddressBean.city = signInfoBean.city;
                        mAddressBean.area = signInfoBean.area;
                        mAddressBean.address = signInfoBean.address;
                        // The shop coordinates from this response become the address coordinates
                        // that are later posted as ads_latitude and ads_longitude.
                        mAddressBean.ads_latitude = signInfoBean.shop_latitude;
                        mAddressBean.ads_longitude = signInfoBean.shop_longitude;
                        tv_address.setText(signInfoBean.province + signInfoBean.city + signInfoBean.area);
                        et_addressinfo.setText(signInfoBean.address);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
