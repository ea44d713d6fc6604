/*
 * Second step of a password change: on entry it asks the server to send a verification code to the
 * phone number passed in, then lets the user type that code and a new password and posts both.
 * getcode starts a 60-second countdown on the code button and stores the code value from the
 * response in vcode. submit compares the typed code with vcode before it sends anything. The
 * countdown Timer and its task are shared fields: startTimer creates them and stopTimer cancels
 * them and restores the button.
 */
package com.sellavia.bake.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sellavia.bake.R;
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
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改密码下一步
 *
 */
public class UserChangePWDNextActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_getcode;
    private EditText et_code;
    private EditText et_newpwd;

    private TimerTask mTimerTask = null;
    private Timer mTimer = null;
    /**
     * Seconds left on the countdown. Each tick lowers it before showing it, so the button first
     * reads "59 S"; stopTimer sets it back to 60.
     */
    private int mTime = 60;

    /**
     * Read from the launching extras under "phone" in onCreate and sent with both requests.
     */
    private String phone = "";
    /**
     * Holds the code from the last successful get_code response. Until one arrives it is empty, so
     * submit rejects any non-empty input.
     */
    private String vcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userchangepwdnext);
        phone = getIntentFromBundle("phone");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.userinfo_str9));

        et_code = findViewById(R.id.et_code);
        bt_getcode = findViewById(R.id.bt_getcode);
        et_newpwd = findViewById(R.id.et_newpwd);

        bt_getcode.setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        // A code is requested as soon as the screen opens, so the countdown is already running
        // when it first appears.
        getcode();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                submit();
                break;
            case R.id.bt_getcode:
                getcode();
                break;
        }
    }

    private void submit() {
        KeyboardUtils.hideSoftInput(ctx);

        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The trimmed input must exactly match the value the server returned to getcode.
        if (!vcode.equals(code)) {
            Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        String newpwd = et_newpwd.getText().toString().trim();
        if (TextUtils.isEmpty(newpwd)) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // The new password goes through MD5Util.GetMD5Code, so the typed text is not put into
        // params as it is.
        params.put("password", MD5Util.GetMD5Code(newpwd, true));
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://backend.example/Home/User/updatePassword", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    // Status 1 means success. Any other status shows the server's msg and leaves
                    // the screen open for another try.
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, "密码修改成功");
                        postDelayFinish(500);
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }
        });
    }

    private void getcode() {
        KeyboardUtils.hideSoftInput(ctx);
        // The countdown starts before the response arrives. A non-1 status or a parse error calls
        // stopTimer, so the user can ask for a code again at once.
        startTimer();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://backend.example/Home/User/get_code", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataString(s, "code");
                    if (baseData.status == 1) {
                        vcode = baseData.info;
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                        stopTimer();
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    stopTimer();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Schedules the first tick after 100 ms and then one every second. stopTimer nulls both
     * fields, so each start after a stop builds a fresh Timer and task.
     */
    private void startTimer() {
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks run on a background thread, so the button update is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTime--;
                            bt_getcode.setText(String.format("%s S", mTime));
                            // Disabling the button on every tick keeps it untappable while the
                            // countdown runs.
                            bt_getcode.setEnabled(false);
                            // Starting from 60, the 60th tick reaches 0, about 59.1 s after the
                            // start. stopTimer then replaces the "0 S" text with the normal label.
                            if (mTime <= 0) {
                                stopTimer();
                            }
                        }
                    });
                }
            };
        }

        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(mTimerTask, 100, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mTime = 60;
        bt_getcode.setEnabled(true);
        bt_getcode.setText(getString(R.string.rigster_str2));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so that no ticks touch the button after the screen is gone.
        stopTimer();
    }

}
