/*
 * Main screen that hosts four tab fragments and keeps the device location up to date. A continuous
 * AMap location client reports to locationContinueListener. updateAddress then saves the
 * coordinates to SPUtils, posts the street on RxBus with code 19 and uploads the coordinates when
 * a user is logged in. A broadcast receiver for MESSAGE_RECEIVED_ACTION and a stored "notice" flag
 * both open MessageActivity. onDestroy undoes the RxBus registration, the receiver and the
 * location client that onCreate set up.
 */
package com.sellavia.bake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.heima.tabview.library.TabView;
import com.heima.tabview.library.TabViewChild;
import com.sellavia.bake.activity.MessageActivity;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.fragment.Main_Main;
import com.sellavia.bake.fragment.Main_Mine;
import com.sellavia.bake.fragment.Main_Order;
import com.sellavia.bake.fragment.Main_Type;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.ExitAppUtil;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.SPUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.lzy.okgo.callback.StringCallback;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MainActivity extends BaseActivity {


    private AMapLocationClient locationClientContinue = null;
    /**
     * Each fix hides the loading dialog shown in onCreate; only a non-null location with
     * LOCATION_SUCCESS updates the address, anything else shows a toast.
     */
    AMapLocationListener locationContinueListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            hideLoading();
            if (null != location && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                updateAddress(location);
            } else {
                ToastUtils.show(ctx, "定位失败");
            }
        }
    };
    /**
     * Street of the last successful fix; empty until the first one arrives.
     */
    public String address = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so the subscription lasts as long as the
        // activity.
        RxBus.getDefault().register(this);

        TabView tabView = (TabView) findViewById(R.id.tabView);
        List<TabViewChild> tabViewChildList = new ArrayList<>();
        TabViewChild tabViewChild01 = new TabViewChild(R.mipmap.tab1_select, R.mipmap.tab1_unselect, "首页", Main_Main.newInstance());
        TabViewChild tabViewChild02 = new TabViewChild(R.mipmap.tab2_select, R.mipmap.tab2_unselect, "分类", Main_Type.newInstance());
        TabViewChild tabViewChild03 = new TabViewChild(R.mipmap.tab3_select, R.mipmap.tab3_unselect, "订单", Main_Order.newInstance());
        TabViewChild tabViewChild04 = new TabViewChild(R.mipmap.tab4_select, R.mipmap.tab4_unselect, "我的", Main_Mine.newInstance());
        tabViewChildList.add(tabViewChild01);
        tabViewChildList.add(tabViewChild02);
        tabViewChildList.add(tabViewChild03);
        tabViewChildList.add(tabViewChild04);

        // Tab positions follow list order, 0 home through 3 mine, and position 0 is selected
        // first.
        tabView.setTabViewDefaultPosition(0);
        tabView.setTabViewChild(tabViewChildList, getSupportFragmentManager());
        tabView.setOnTabChildClickListener(new TabView.OnTabChildClickListener() {
            @Override
            public void onTabChildClick(int position, ImageView currentImageIcon, TextView currentTextView) {

            }
        });
        // The loading dialog stays up until the first location callback, success or failure, calls
        // hideLoading.
        showLoading("定位中", true);
        startContinueLocation();
        //注册消息广播
        registerMessageReceiver();
        String hasnotice = SPUtils.getInstance(ctx).getString("notice", "");
        if ("msg".equals(hasnotice)) {
            // After a 2000 ms delay the flag is cleared before MessageActivity opens, so a stored
            // "msg" notice opens the screen only once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //清除通知标记
                    SPUtils.getInstance(ctx).putString("notice", "");
                    IntentUtil.startActivity(ctx, MessageActivity.class);
                }
            }, 2000);

        }
    }

    public void startContinueLocation() {
        // The client is created once and reused; later calls only replace its options and listener
        // and start it again.
        if (null == locationClientContinue) {
            locationClientContinue = new AMapLocationClient(this.getApplicationContext());
        }
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        // Address lookup is needed for getStreet to return a value in updateAddress.
        locationClientOption.setNeedAddress(true);
        // 1000 * 60 * 30 = 1,800,000 ms, so after the first fix a new one comes every 30 minutes.
        locationClientOption.setInterval(1000 * 60 * 30);
        locationClientContinue.setLocationOption(locationClientOption);
        locationClientContinue.setLocationListener(locationContinueListener);
        locationClientContinue.startLocation();
    }

    void stopContinueLocation() {
        if (null != locationClientContinue) {
            locationClientContinue.stopLocation();
        }
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back goes through ExitAppUtil instead of simply finishing this
        // activity.
        ExitAppUtil.ExitApp(ctx);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unRegister(this);
        // Removes sticky events from the shared default bus, not only those for this activity.
        RxBus.getDefault().removeAllStickyEvents();
        // Matches the registration made in onCreate by registerMessageReceiver.
        unregisterReceiver(mMessageReceiver);
        if (null != locationClientContinue) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            stopContinueLocation();
            // Stopping first and then destroying releases the client; nulling it lets
            // startContinueLocation build a new one if called again.
            locationClientContinue.onDestroy();
            locationClientContinue = null;
        }

    }

    private void updateAddress(AMapLocation location) {
        address = location.getStreet();
        // Coordinates are stored as strings through concatenation, e.g. a longitude of 116.4
        // becomes "116.4".
        SPUtils.getInstance(ctx).putString("longitude", "" + location.getLongitude());
        SPUtils.getInstance(ctx).putString("latitude", "" + location.getLatitude());
        // Subscribers listening on code 19 receive the street string.
        RxBus.getDefault().post(19, address);
        // Coordinates go to the server only for a logged-in user, meaning a non-empty user id.
        if (App.getInstance().isLoad()) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", App.getInstance().getUserBean().id);
            params.put("longitude", "" + location.getLongitude());
            params.put("latitude", "" + location.getLatitude());
            HttpUtils.requestPostForOkGo(ctx, ctx, "https://app.example/Home/User/updateCoordinate", params, new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    // Parse failures in the response are caught and printed so the location
                    // callback is not disrupted.
                    try {
                        BaseData baseData = BaseDataUtil.getDataNull(body);
                        int status = baseData.status;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Senders must broadcast with exactly this action for MessageReceiver to receive it.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.MESSAGE_RECEIVED_ACTION";

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver = null;


    /**
     * 绑定消息广播
     */
    private void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority puts this receiver ahead of lower-priority receivers for the same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    private class MessageReceiver extends BroadcastReceiver {
        /**
         * Called when the BroadcastReceiver is receiving an Intent broadcast.
         *
         * @param context
         * @param intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a "data" extra are ignored; with one, MessageActivity opens from
            // this activity's context.
            if (intent.hasExtra("data")) {
                IntentUtil.startActivity(ctx, MessageActivity.class);
            }

        }
    }

}
