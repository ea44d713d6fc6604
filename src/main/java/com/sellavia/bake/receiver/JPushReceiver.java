/*
 * Handles JPush broadcasts. A custom message is forwarded as an app-level broadcast with its text
 * under "data". Opening a notification stores the "notice" flag in preferences and then starts
 * MainActivity, which reads the flag.
 */
package com.sellavia.bake.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.sellavia.bake.MainActivity;
import com.sellavia.bake.utils.SPUtils;

/**
 * 极光推送接收：自定义消息转发给首页，点开通知进入首页并打开消息列表
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //自定义消息，MainActivity 的 MessageReceiver 打开消息页
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            // The message text is passed through unchanged, and it may be null if the push carries
            // none.
            msgIntent.putExtra("data", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            context.sendBroadcast(msgIntent);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //打开通知：标记后由 MainActivity 创建时打开消息页
            SPUtils.getInstance(context).putString("notice", "msg");
            Intent main = new Intent(context, MainActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
            // finishes any activities above an existing MainActivity in its task.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(main);
        }
    }
}
