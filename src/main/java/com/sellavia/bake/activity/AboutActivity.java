/*
 * Shows an about screen with a back button and title, and fills a text view with the app's version
 * name. A tap on the version-check button only shows a fixed toast and makes no network request.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.utils.AppUtil;
import com.sellavia.bake.utils.ToastUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.about_str2));
        tv_version = (TextView) findViewById(R.id.tv_version);
        findViewById(R.id.bt_getversion).setOnClickListener(this);

        // The version name is put into the placeholder of the about_str format resource.
        tv_version.setText(String.format(getString(R.string.about_str), AppUtil.getVersionName(ctx)));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_getversion:
                ToastUtils.show(ctx, "已是最新版本");
                break;
            default:
                break;
        }
    }

}
