/*
 * Shows the user's own profile area of the main screen: the avatar, a name or phone number, a shop
 * entry and sign label, and entries that open other screens. Each time the fragment resumes, it
 * checks App.isLoad() and shows either the logged-in view through setUserInfo or a logged-out view
 * with a login button. Pull-to-refresh works only when logged in. It waits 500 ms, then posts the
 * user id to the server, stores the returned UserBean in the App singleton and redraws. The App
 * singleton holds all shared state here: the login flag, the sign flag and the current UserBean.
 */
package com.sellavia.bake.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.AboutActivity;
import com.sellavia.bake.activity.AddressManageActivity;
import com.sellavia.bake.activity.MessageActivity;
import com.sellavia.bake.activity.MyCollectActivity;
import com.sellavia.bake.activity.MyEvaluationActivity;
import com.sellavia.bake.activity.SettingActivity;
import com.sellavia.bake.activity.ShopInfoActivity;
import com.sellavia.bake.activity.config.LoginActivity;
import com.sellavia.bake.activity.config.UserInfoActivity;
import com.sellavia.bake.bean.UserBean;
import com.sellavia.bake.common.BaseFragment;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;
import com.sellavia.bake.view.CustomTextView;
import com.lzy.okgo.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 首页_我的
 */

public class Main_Mine extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    // 下拉刷新
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * tv_sign is visible only for a logged-in user whose App.isSign() is true, phoneTV shows the
     * user's name or phone, and btn_login is visible only when logged out.
     */
    private TextView tv_sign, phoneTV, btn_login;
    private CircleImageView iv_head;

    // 消息
    private Badge mMsgBadgeView = null;
    /**
     * The shop entry follows the same rule as tv_sign, so it is hidden whenever the user is logged
     * out or not signed.
     */
    private CustomTextView ll0_shop = null;

    public static Main_Mine newInstance() {
        return new Main_Mine();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_mine, container, false);
    }

    @Override
    protected void findViewId() {
        // Each lookup goes through getView(), so this needs the layout from onCreateView to exist
        // already. init, onResume and onRefresh use the fields set here.
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        tv_sign = (TextView) getView().findViewById(R.id.tv_sign);
        phoneTV = (TextView) getView().findViewById(R.id.phoneTV);
        btn_login = (TextView) getView().findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        iv_head = (CircleImageView) getView().findViewById(R.id.iv_head);
        ll0_shop = (CustomTextView) getView().findViewById(R.id.ll0_shop);
        ll0_shop.setOnClickListener(this);
        // These rows share one listener, and onClick picks the target screen from the clicked
        // view's id.
        getView().findViewById(R.id.ll1_info).setOnClickListener(this);
        getView().findViewById(R.id.ll2_address).setOnClickListener(this);
        getView().findViewById(R.id.ll3_comm).setOnClickListener(this);
        getView().findViewById(R.id.ll4_collect).setOnClickListener(this);
        getView().findViewById(R.id.ll5_about).setOnClickListener(this);
        getView().findViewById(R.id.ll6_set).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so a login or logout done in another screen shows up
        // when the user comes back here.
        if (App.getInstance().isLoad()) {
            setUserInfo();
        } else {
            // The logged-out view resets the avatar to the default icon and hides the name, sign
            // label and shop entry, leaving only the login button.
            iv_head.setImageResource(R.mipmap.def_headicon);
            btn_login.setVisibility(View.VISIBLE);
            phoneTV.setVisibility(View.GONE);
            tv_sign.setVisibility(View.GONE);
            ll0_shop.setVisibility(View.GONE);
        }
    }

    private void setUserInfo() {
        // The login button is hidden and the name line shown before the data is filled in, so the
        // two never appear together for a logged-in user.
        btn_login.setVisibility(View.GONE);
        phoneTV.setVisibility(View.VISIBLE);

        // The avatar URL comes from the current UserBean, and def_headicon serves as the fallback
        // image.
        ImageLoaderFactory.displayCircleImage(ctx, App.getInstance().getUserBean().head_img,
                iv_head, R.mipmap.def_headicon);
        // 判断是否有用户名 没用 就显示电话号
        if (App.getInstance().getUserBean().username.isEmpty()) {
            // For example, a user with username "" sees their phone number, while a user with
            // username "Anna" sees "Anna".
            phoneTV.setText(App.getInstance().getUserBean().phone);
        } else {
            phoneTV.setText(App.getInstance().getUserBean().username);
        }

        // 是否认证店铺
        if (App.getInstance().isSign()) {
            // The sign flag switches the shop entry and the sign label together, so they are
            // always both visible or both hidden.
            ll0_shop.setVisibility(View.VISIBLE);
            tv_sign.setVisibility(View.VISIBLE);
        } else {
            ll0_shop.setVisibility(View.GONE);
            tv_sign.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        if (!App.getInstance().isLoad()) {
            // With no login there is no user id to send, so the spinner started by the swipe must
            // be stopped here; otherwise it would keep spinning.
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // The fetch starts 500 ms after the swipe, and getUserInfo's onAfter ends the spinner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getUserInfo();
            }
        }, 500);
    }

    @Override
    protected void init() {
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), android.R.color.holo_blue_bright),
                ContextCompat.getColor(getActivity(), android.R.color.holo_green_light),
                ContextCompat.getColor(getActivity(), android.R.color.holo_orange_light),
                ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
        // The listener is set in init rather than findViewId, so pull-to-refresh only works once
        // init has run.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The message icon goes in the top bar, and its click reaches onClick like the other
        // entries.
        ImageView rIv = setTopRightImg(getView(), R.mipmap.msg_icon);
        rIv.setOnClickListener(this);
        // The badge is attached to the message icon and placed at its top-end corner.
        mMsgBadgeView = new QBadgeView(getActivity()).bindTarget(rIv);
        mMsgBadgeView.setBadgeGravity(Gravity.TOP | Gravity.END);

        // If the user is already logged in at init, the avatar is loaded again after a 2000 ms
        // delay, separately from the load in setUserInfo.
        if (App.getInstance().isLoad()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderFactory.displayCircleImage(ctx, App.getInstance().getUserBean().head_img,
                            iv_head, R.mipmap.def_headicon);
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                IntentUtil.startActivity(getActivity(), LoginActivity.class);
                break;

            case R.id.ll0_shop:
                // Most entries repeat this guard: when logged out, they show a toast asking the
                // user to log in and return without opening anything.
                if (!App.getInstance().isLoad()) {
                    ToastUtils.show(ctx, "请先登录");
                    return;
                }
                IntentUtil.startActivity(getActivity(), ShopInfoActivity.class, null);
                break;
            case R.id.ll1_info:
                if (!App.getInstance().isLoad()) {
                    ToastUtils.show(ctx, "请先登录");
                    return;
                }
                IntentUtil.startActivity(getActivity(), UserInfoActivity.class, null);
                break;
            case R.id.ll2_address:
                if (!App.getInstance().isLoad()) {
                    ToastUtils.show(ctx, "请先登录");
                    return;
                }
                IntentUtil.startActivity(getActivity(), AddressManageActivity.class, null);
                break;
            case R.id.ll3_comm:
                if (!App.getInstance().isLoad()) {
                    ToastUtils.show(ctx, "请先登录");
                    return;
                }
                IntentUtil.startActivity(getActivity(), MyEvaluationActivity.class);
                break;
            case R.id.ll4_collect:
                if (!App.getInstance().isLoad()) {
                    ToastUtils.show(ctx, "请先登录");
                    return;
                }
                IntentUtil.startActivity(getActivity(), MyCollectActivity.class);
                break;
            // About and settings are the only entries that open without a login check, along with
            // the login button itself.
            case R.id.ll5_about:
                IntentUtil.startActivity(getActivity(), AboutActivity.class);
                break;
            case R.id.ll6_set:
                IntentUtil.startActivity(getActivity(), SettingActivity.class);
                break;
            case R.id.tb_rightiv:
                if (!App.getInstance().isLoad()) {
                    ToastUtils.show(ctx, "请先登录");
                    return;
                }
                IntentUtil.startActivity(getActivity(), MessageActivity.class, null);
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        // The request sends a single parameter, the id of the UserBean currently stored in App.
        params.put("user_id", App.getInstance().getUserBean().id);

        HttpUtils.requestPostForOkGo(ctx, ctx, "https://shop.example/Home/User/userInfo",
                params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // A status of 1 means success. Any other status shows the server's msg as a
                    // toast, while a parse exception is only printed, with no message to the user.
                    BaseData<UserBean> baseData = BaseDataUtil.getDataObject(s, UserBean.class);
                    if (baseData.status == 1) {
                        // The new bean replaces the app-wide one, so other screens that read
                        // App.getUserBean() see the refreshed data, and setUserInfo then redraws
                        // this screen from it.
                        App.getInstance().setUserBean(baseData.t);
                        setUserInfo();
                    } else ToastUtils.show(ctx, baseData.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // OkGo calls onAfter after both success and failure, so the refresh spinner always
                // stops here.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
