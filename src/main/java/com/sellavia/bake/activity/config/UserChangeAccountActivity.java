/*
 * Renames the logged-in user. The field is prefilled from App's UserBean. submit posts user_id and
 * the trimmed name to updateUsername, shows the server message and finishes 500 ms after status 1.
 * App's stored UserBean is not changed here.
 */
package com.sellavia.bake.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.KeyboardUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改用户名
 */
public class UserChangeAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userchangeaccount);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.account_title));
        et_name = (EditText) findViewById(R.id.et_name);
        // Requires a logged-in user: getUserBean() is dereferenced without a null check here and
        // in submit.
        et_name.setText(App.getInstance().getUserBean().username);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            submit();
        }
    }

    private void submit() {
        KeyboardUtils.hideSoftInput(ctx);

        // Trimming means a name of only spaces counts as empty and is rejected before any request.
        String username = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(ctx, "用户名不能为空");
            return;
        }

        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("username", username);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/User/updateUsername", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // getDataNull is used because only status and msg are read; any payload is
                    // ignored.
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    // The message is shown before the status check, so the user sees it for both
                    // success and failure.
                    ToastUtils.show(ctx, baseData.msg);
                    if (baseData.status == 1) {
                        //个人信息页onResume时重新获取
                        postDelayFinish(500);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after success or error, so the HUD never stays up.
                hideLoading();
                super.onAfter(s, e);
            }
        });
    }
}
