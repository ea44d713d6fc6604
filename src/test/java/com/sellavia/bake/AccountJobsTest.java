/*
 * Robolectric tests of logging in and out and of the screens that need a user. Tests start
 * activities, switch the main screen's tabs through tab and fill the login form through logIn.
 * They check the result in toasts, in the next started intent, in the user held by App and in the
 * copy stored by UserLocalData. logIn is also used by other test classes.
 */
package com.sellavia.bake;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sellavia.bake.activity.MessageActivity;
import com.sellavia.bake.activity.SearchActivity;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.activity.config.LoginActivity;
import com.sellavia.bake.activity.config.UserInfoActivity;
import com.sellavia.bake.common.UserLocalData;
import com.sellavia.bake.fragment.Main_Main;
import com.sellavia.bake.fragment.Main_Mine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.sellavia.bake.Screens.picked;
import static com.sellavia.bake.Screens.sheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 and 18: logging in and out, the login prompts, the 我的 tab and the user info screen. */
public class AccountJobsTest extends JobTest {

    /**
     * Taps the tab by its title, then returns the first fragment of the requested class that the
     * fragment manager holds; if there is none, it fails with the title as the message.
     */
    static <T extends Fragment> T tab(MainActivity main, String title, Class<T> cls) {
        tap(main.findViewById(R.id.tabView), title);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(title);
    }

    /** Types into the login screen and taps 登录. */
    static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        click(login, R.id.btn_login);
    }

    @Test
    public void logInFromTheMineTab() {
        // setup drives the activity through create, start and resume before the tab is tapped.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Main_Mine mine = tab(c.get(), "我的", Main_Mine.class);
        tap(mine.getView(), "登录");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(c.get(), LoginActivity.class)).setup().get();
        logIn(login, "13800000000", "123456");
        awaitToast("登录成功");
        // The login is checked both in the user held by App and in the stored copy.
        assertEquals("1", App.getInstance().getUserBean().id);
        assertEquals("1", UserLocalData.getUser(App.getInstance()).id);
        advance(500);
        assertTrue(login.isFinishing());
        c.pause().resume(); // back on the 我的 tab
        // The header now shows the username from the server, and the login button is gone.
        assertEquals("小麦", text(c.get(), R.id.phoneTV));
        assertFalse(mine.getView().findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void loginTellsAnEmptyPasswordAndAWrongOne() {
        LoginActivity login = start(LoginActivity.class, null);
        // An empty password is refused before any request, so its toast is there at once.
        logIn(login, "13800000000", "");
        assertEquals("密码不能为空", lastToast());
        assertNull(ShadowDialog.getLatestDialog()); // no loading: nothing sent
        logIn(login, "13800000000", "654321");
        // A wrong password needs the server's reply, so this toast is awaited.
        awaitToast("手机号或密码错误");
        assertFalse(App.getInstance().isLoad());
        advance(500);
        // After the delay the login screen is still open, unlike after a successful login.
        assertFalse(login.isFinishing());
    }

    @Test
    public void screensNeedingAUserAskToLogIn() {
        MainActivity main = start(MainActivity.class, null);
        View home = tab(main, "首页", Main_Main.class).getView();
        home.findViewById(R.id.ll_search).performClick();
        // Without a user, the search entry opens a confirm dialog instead of the search screen.
        assertNotNull(shownWithText(latestDialog().getWindow().getDecorView(), "还没登录,是否登录?"));
        dialogButton("取消");
        // Cancelling starts no activity; confirming, below, starts the login screen.
        assertNull(nextStarted(main));
        home.findViewById(R.id.ll_search).performClick();
        dialogButton("确定");
        started(main, LoginActivity.class);

        tab(main, "订单", com.sellavia.bake.fragment.Main_Order.class);
        advance(600); // the order list asks before loading
        assertNotNull(shownWithText(latestDialog().getWindow().getDecorView(), "还没登录,是否登录?"));

        Bundle shop = new Bundle();
        shop.putString("company_id", "1");
        final ShopActivity s = start(ShopActivity.class, shop);
        // The shop's member info loads asynchronously, so the test waits for it before tapping
        // collect.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s.mMemberInfoBean != null;
            }
        });
        click(s, R.id.ll_collect); // collecting goes straight to the login screen
        started(s, LoginActivity.class);

        // Once logged in, the same search tap opens the search screen with no dialog.
        loginSeededUser();
        home.findViewById(R.id.ll_search).performClick();
        started(main, SearchActivity.class);
    }

    @Test
    public void logOutFromUserInfo() {
        loginSeededUser();
        UserInfoActivity u = start(UserInfoActivity.class, null);
        settle(); // the user fetched on opening comes back before the logout
        click(u, R.id.btn_logout);
        dialogButton("确定");
        // Logout clears the in-memory flag and the stored user's id, and the screen closes after
        // the delay.
        assertFalse(App.getInstance().isLoad());
        assertEquals("", UserLocalData.getUser(App.getInstance()).id);
        advance(500);
        assertTrue(u.isFinishing());
    }

    /** Job 18: the 我的 header shows the user (refreshed from the server) and the message icon opens the messages. */
    @Test
    public void mineTabShowsTheUser() {
        loginSeededUser();
        final MainActivity main = start(MainActivity.class, null);
        Main_Mine mine = tab(main, "我的", Main_Mine.class);
        assertEquals("13800000000", text(main, R.id.phoneTV)); // no username yet: the phone
        // tv_sign is shown once a user is logged in.
        assertTrue(mine.getView().findViewById(R.id.tv_sign).isShown());
        mine.onRefresh(); // the pull-to-refresh gesture
        advance(500);
        // The refreshed user arrives asynchronously; the header then switches from the phone to
        // the username.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小麦".equals(text(main, R.id.phoneTV));
            }
        });
        mine.getView().findViewById(R.id.tb_rightiv).performClick();
        started(main, MessageActivity.class);
    }

    @Test
    public void userInfoShowsBalanceAndChangesTheHeadImage() {
        loginSeededUser();
        MainActivity main = start(MainActivity.class, null);
        tap(tab(main, "我的", Main_Mine.class).getView(), "个人信息");
        final UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, started(main, UserInfoActivity.class)).setup().get();
        // The balance comes from the server, so the test waits until it is displayed.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownWithText(u.getWindow().getDecorView(), "¥100.00") != null;
            }
        });
        assertNotNull(shownWithText(u.getWindow().getDecorView(), "小麦"));

        click(u, R.id.ll1_headimg);
        sheetItem(1); // 从相册选择
        Intent pick = started(u, ImageGridActivity.class);
        // Hands back a 400 by 400 picked image as the picker's result, as if the user had chosen
        // it in the gallery.
        shadowOf(u).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, picked(400, 400));
        awaitToast("修改成功");
        String head = App.getInstance().getUserBean().head_img;
        // The new head image path must point into the server's upload folder and must match what
        // the server and local storage now hold.
        assertTrue(head, head.contains("/upload/"));
        assertEquals(head, info(postToServer("User/userInfo", "user_id", "1")).getAsJsonObject().get("head_img").getAsString());
        assertEquals(head, UserLocalData.getUser(App.getInstance()).head_img);
    }
}
