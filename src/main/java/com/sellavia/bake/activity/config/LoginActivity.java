/*
 * Logs the user in with phone and password. login checks both fields, then posts the phone and the
 * MD5 of the password. On status 1 it stores the returned UserBean in App, binds the push alias to
 * the user id and finishes after 500 ms. The server message is shown for both outcomes, and any
 * exception while handling the response shows a generic error. The loading HUD is shown only after
 * validation passes and is hidden in onAfter.
 */
package com.sellavia.bake.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.UserBean;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.KeyboardUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.aes.MD5Util;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.login_title));
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            login();
        }
    }

    private void login() {
        KeyboardUtils.hideSoftInput(ctx);

        String phone = et_phone.getText().toString().trim();
        // Fields are checked phone first; an early return happens before showLoading, so no HUD is
        // left showing.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(ctx, "手机号不能为空");
            return;
        }
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(ctx, "密码不能为空");
            return;
        }

        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // Only the MD5Util digest of the trimmed password is placed in the request, not the typed
        // text.
        params.put("password", MD5Util.GetMD5Code(pwd, true));
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/User/login", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // Parsing yields status, msg and the user in t. An exception in parsing or in
                    // the steps below, such as reading id from a null t, ends in the catch block.
                    BaseData<UserBean> baseData = BaseDataUtil.getDataObject(s, UserBean.class);
                    if (baseData.status == 1) {
                        UserBean user = baseData.t;
                        App.getInstance().setUserBean(user);
                        //推送别名绑定用户
                        JPushInterface.setAlias(ctx, user.id, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String alias, Set<String> set) {
                            }
                        });
                        ToastUtils.show(ctx, baseData.msg);
                        // The close is scheduled through a Handler by BaseActivity, 500 ms after
                        // the toast.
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
                // OkGo calls onAfter once the request ends, after success or error, so the HUD is
                // hidden on every path.
                hideLoading();
                super.onAfter(s, e);
            }
        });
    }
}
