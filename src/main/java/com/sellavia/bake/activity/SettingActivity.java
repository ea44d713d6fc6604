/*
 * Handles the settings screen; its cache-clear action empties Glide's memory cache on the UI
 * thread, then on a background pool clears Glide's disk cache and cancels all OkGo requests before
 * posting a confirmation toast back to the UI thread.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.sellavia.bake.R;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.threadpool.ThreadPoolFactory;
import com.lzy.okgo.OkGo;

/**
 * @desc: 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        setBack();
        setTopTitle(getString(R.string.set_str));

        findViewById(R.id.ll1_service).setOnClickListener(this);
        findViewById(R.id.ll2_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll2_clear:
                // Glide requires clearMemory on the main thread and clearDiskCache off it, which
                // is why the work is split across threads.
                Glide.get(this).clearMemory();
                ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(ctx).clearDiskCache();
                        // Cancels every pending OkGo request, not only this screen's.
                        OkGo.getInstance().cancelAll();
                        // The toast must be shown from the UI thread, so it is posted back once
                        // the background work ends.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(ctx, getString(R.string.set_str3));
                            }
                        });
                    }
                });
                break;
        }
    }
}
