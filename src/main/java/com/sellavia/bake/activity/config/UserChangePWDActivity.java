/*
 * First step of changing the password. The phone field is prefilled from App's UserBean but can be
 * edited. Its trimmed value is checked for being non-empty and passed as the "phone" extra to
 * UserChangePWDNextActivity, with no request made here.
 */
package com.sellavia.bake.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.KeyboardUtils;
import com.sellavia.bake.utils.ToastUtils;

/**
 * 修改密码第一步：确认手机号
 */
public class UserChangePWDActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userchangepwd);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.account_pwd_title));
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setText(App.getInstance().getUserBean().phone);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            KeyboardUtils.hideSoftInput(ctx);
            String phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(ctx, "手机号不能为空");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            IntentUtil.startActivity(ctx, UserChangePWDNextActivity.class, bundle);
            // Finishing here means Back from the next step returns to the screen before this one.
            finish();
        }
    }
}
