/*
 * Lets the user type a report about the member whose id arrives in the launching intent, and posts
 * it with the current user's id to the report endpoint. onCreate reads member_id before initView
 * wires the character counter and the submit button, so the id is already set when any submit
 * runs. A live counter shows remaining characters while typing. submit checks the trimmed text,
 * shows a loading state, posts the report, and closes the screen after a short delay when the
 * server answers with status 1.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private String member_id = "";   //被举报人ID

    private EditText et_content;       //输入框
    private TextView tv_num;           //剩余字数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Read once here and reused by every submit made from this screen.
        member_id = getIntentFromBundle("member_id");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.feedback_str));

        et_content = (EditText) findViewById(R.id.et_content);
        tv_num = (TextView) findViewById(R.id.tv_num);
        findViewById(R.id.btn_sumbit).setOnClickListener(this);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //剩余字数计算
                tv_num.setText(String.format(Locale.CHINA,"%d/100", 100 - s.length()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sumbit :
                //提交
                submit();
                break;

            default :break;
        }
    }

    private void submit() {
        KeyboardUtils.hideSoftInput(ctx);

        String content = et_content.getText().toString().trim();
        // Trimming first means text made only of spaces also counts as empty, and returning before
        // showLoading leaves no loading state open.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(ctx, "举报不能为空");
            return;
        }

        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("content", content);                //内容
        params.put("member_id", member_id);            //被举报人ID

        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.server.example/Home/Member/addReport", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    // Status 1 is the only success case; any other status just shows the server
                    // message and keeps the screen open for another try.
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        postDelayFinish(500);
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or reading the reply ends here with a generic
                    // message instead of escaping the callback.
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after the request ends, whether it succeeded or failed, closing the loading
                // state opened in submit.
                hideLoading();
                super.onAfter(s, e);
            }
        });
    }
}
