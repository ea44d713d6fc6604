/*
 * Checks the mine-tab jobs against BackendServer: collections, messages and push broadcasts,
 * feedback, the contact form, the certified shop page, settings and about. Some tests change the
 * server's data, such as adding or removing a collection, so the @Before restarts it from its seed
 * before each test and no test sees another's changes. Screens are reached through the MineScreens
 * helpers or started directly. Where a result must be confirmed on the server itself, postToServer
 * reads the server's state back.
 */
package com.sellavia.bake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.sellavia.bake.activity.AboutActivity;
import com.sellavia.bake.activity.ContactUsActivity;
import com.sellavia.bake.activity.FeedBackActivity;
import com.sellavia.bake.activity.ImagePreviewActivity;
import com.sellavia.bake.activity.MessageActivity;
import com.sellavia.bake.activity.MyCollectActivity;
import com.sellavia.bake.activity.SettingActivity;
import com.sellavia.bake.activity.ShopInfoActivity;
import com.sellavia.bake.fragment.Main_Main;
import com.sellavia.bake.utils.SPUtils;
import com.sellavia.bake.view.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

import static com.sellavia.bake.MineScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-25: collections, messages and pushes, feedback, contact us, my certified shop, settings and about. */
public class MineJobsTest extends JobTest {

    /** Each test starts from the seed: these jobs change what the server holds. */
    @Before
    public void startFromTheSeed() {
        // freshSeed sets server to null before startServer, which is the only way that method
        // starts a new server.
        freshSeed();
    }

    /**
     * Clicks the anchor, then picks the item by position from the latest popup window that
     * Robolectric recorded for the app.
     */
    private static void menuItem(Activity a, int anchor, int position) {
        click(a, anchor);
        pickListItem(shadowOf(App.getInstance()).getLatestPopupWindow().getContentView(), position);
    }

    @Test
    public void collectionsSortFilterPageAndRemove() {
        loginSeededUser();
        postToServer("User/addCollect", "user_id", "1", "member_id", "3"); // a second collected shop, newest
        MyCollectActivity collect = fromMine(R.id.ll4_collect);
        awaitRows(collect, 2);
        assertEquals("晨光面包工房", rowText(collect, 0, R.id.item_nameTV));
        assertEquals("甜心蛋糕屋", rowText(collect, 1, R.id.item_nameTV));
        assertEquals("没有更多了", footer(collect)); // a short first page is the last one

        menuItem(collect, R.id.ll_layout2, 2); // 评分最高: 4.6 before 4.3
        assertEquals("评分最高", text(collect, R.id.tv_sort));
        // Moves the looper 500 ms ahead so any delayed reload is due before the wait for the new
        // order.
        advance(500);
        await(() -> "甜心蛋糕屋".equals(rowText(collect, 0, R.id.item_nameTV)));

        // The type menu is opened only once App's type list is non-empty; position 1 is then
        // expected to be 面包.
        await(() -> !App.getInstance().getTypeList().isEmpty());
        menuItem(collect, R.id.ll_layout1, 1); // 面包: only the bread shop
        assertEquals("面包", text(collect, R.id.tv_type));
        awaitRows(collect, 1);
        assertEquals("晨光面包工房", rowText(collect, 0, R.id.item_nameTV));

        // A long press asks for confirmation, and 确定 confirms the removal.
        row(collect, 0).findViewById(R.id.ll_root).performLongClick();
        dialogButton("确定");
        await(() -> rows(collect) == 0);
        // Of the two collected shops, one remains on the server, so the removal reached the
        // backend and not only the list.
        assertEquals(1, info(postToServer("User/collectList", "user_id", "1")).getAsJsonArray().size());
    }

    @Test
    public void shopUncollectedOnItsPageLeavesTheList() {
        loginSeededUser();
        MainActivity main = mineTab();
        tapMine(main, R.id.ll4_collect);
        // The controller is kept so the list screen's lifecycle can be driven by hand below.
        ActivityController<MyCollectActivity> cc = open(nextStarted(main));
        MyCollectActivity collect = cc.get();
        awaitRows(collect, 1);
        row(collect, 0).findViewById(R.id.ll_root).performClick();
        Intent toShop = nextStarted(collect);
        assertEquals("2", toShop.getStringExtra("company_id"));
        Activity shop = open(toShop).get();
        settle(); // the shop and its collect state are loaded
        click(shop, R.id.ll_collect);
        awaitToast("已取消收藏");
        shop.finish();

        // Stopping and restarting the list mimics coming back to it from the shop page; the
        // uncollected shop is expected to be gone after that return.
        cc.pause().stop().restart().start().resume();
        awaitRows(collect, 0);
    }

    @Test
    public void messagesListNewestFirst() {
        loginSeededUser();
        MessageActivity messages = fromMine(R.id.tb_rightiv);
        awaitRows(messages, 3);
        assertEquals("您的订单已派送，请注意查收。", rowText(messages, 0, R.id.item_content));
        assertEquals("欢迎使用！新用户首单满50减5。", rowText(messages, 2, R.id.item_content));
        // Only the shape of the time is checked, yyyy-MM-dd HH:mm:ss, not its value.
        assertTrue(rowText(messages, 0, R.id.item_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void pushMessageOpensMessages() {
        loginSeededUser();
        MainActivity main = start(MainActivity.class, null);
        // Sent through the app context; idle() then delivers the broadcast on the main looper.
        App.getInstance().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您的订单已派送"));
        idle();
        assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void openedNotificationOpensMessagesTwoSecondsAfterStart() {
        loginSeededUser();
        // An opened notification starts MainActivity from the app context and stores "msg" under
        // the notice key for MainActivity to act on later.
        App.getInstance().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        idle();
        Intent toMain = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("msg", SPUtils.getInstance(App.getInstance()).getString("notice", ""));

        MainActivity main = MineScreens.<MainActivity>open(toMain).get();
        assertNull(nextStarted(main)); // not at once
        // After 2000 ms the delayed post runs: it opens the messages and clears the notice value.
        advance(2000);
        assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("", SPUtils.getInstance(App.getInstance()).getString("notice", ""));
    }

    @Test
    public void feedbackIsSentAboutTheShop() {
        loginSeededUser();
        Bundle b = new Bundle();
        b.putString("member_id", "2"); // as the shop's detail tab opens it
        FeedBackActivity feedback = start(FeedBackActivity.class, b);
        type(feedback, R.id.et_content, "面包不新鲜");
        // Counts what is left: 100 minus the 5 characters typed gives 95.
        assertEquals("95/100", text(feedback, R.id.tv_num));
        click(feedback, R.id.btn_sumbit);
        awaitToast("举报已提交，感谢您的反馈");
        // The screen finishes on a delayed post after the success toast, so the looper is moved
        // 500 ms ahead first.
        advance(500);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyFeedbackIsToldAndTheCounterStopsAtTheLimit() {
        loginSeededUser();
        Bundle b = new Bundle();
        b.putString("member_id", "2");
        FeedBackActivity feedback = start(FeedBackActivity.class, b);
        click(feedback, R.id.btn_sumbit);
        settle(); // nothing was sent: no server reply replaces the hint
        assertEquals("举报不能为空", lastToast());
        assertFalse(feedback.isFinishing());
        // 120 copies of one character go past the limit; the field keeps 100, so the counter shows
        // 0 left.
        type(feedback, R.id.et_content, new String(new char[120]).replace('\0', '好'));
        assertEquals(100, text(feedback, R.id.et_content).length());
        assertEquals("0/100", text(feedback, R.id.tv_num));
    }

    @Test
    public void contactUsSendsTheChosenType() {
        MainActivity main = start(MainActivity.class, null);
        // Main_Main is searched for among the fragments instead of assumed to be the first one.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Main_Main) f.getView().findViewById(R.id.ll1_item8).performClick();
        ContactUsActivity contact = MineScreens.<ContactUsActivity>open(nextStarted(main)).get();
        settle(); // the contact types have arrived
        click(contact, R.id.ll_type);
        // The type list opens in a dialog; item 1 sets the label to 合作推广.
        pickListItem(latestDialog().getWindow().getDecorView(), 1);
        assertEquals("合作推广", text(contact, R.id.tv_address));
        type(contact, R.id.et_name, "王先生");
        type(contact, R.id.et_call, "13500000000");
        type(contact, R.id.et_address, "深圳市南山区");
        type(contact, R.id.et_beizhu, "想开分店");
        click(contact, R.id.btn_sumbit);
        awaitToast("提交成功，我们会尽快与您联系");
        advance(500);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void contactFormTellsMissingFieldsAndType() {
        ContactUsActivity contact = start(ContactUsActivity.class, null);
        settle();
        // The checks stop at the first missing field, in the order name, address, type, so the
        // fields are filled one step at a time.
        click(contact, R.id.btn_sumbit);
        assertEquals("姓名不能为空", lastToast());
        type(contact, R.id.et_name, "王先生");
        type(contact, R.id.et_call, "13500000000");
        click(contact, R.id.btn_sumbit);
        assertEquals("地址不能为空", lastToast());
        type(contact, R.id.et_address, "深圳市南山区");
        click(contact, R.id.btn_sumbit);
        assertEquals("还没选择联系类别", lastToast());
        assertFalse(contact.isFinishing());
    }

    @Test
    public void certifiedShopShowsItsDetailsAndImages() {
        loginSeededUser();
        MainActivity main = mineTab();
        tapMine(main, R.id.ll0_shop);
        ShopInfoActivity shop = MineScreens.<ShopInfoActivity>open(nextStarted(main)).get();
        await(() -> "小麦便利店".equals(text(shop, R.id.tv_shopname)));
        assertEquals("广东省深圳市南山区科技园南路88号", text(shop, R.id.tv_address));
        // 2592000000 ms is 30 days, so the signing date is expected to be 30 days before now; only
        // the yyyy-MM-dd prefix is compared.
        String signed = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 2592000000L));
        assertTrue(text(shop, R.id.tv_time).startsWith(signed));
        assertEquals(2, rows(shop));
        SwipeRecyclerView list = shop.findViewById(R.id.swipeRefreshLayout);
        list.setRefreshing(true); // a pull reloads the page and then stops the spinner
        advance(600);
        settle();
        // The spinner state is read from the SwipeRefreshLayout found inside the
        // SwipeRecyclerView.
        assertFalse(((SwipeRefreshLayout) find(list, v -> v instanceof SwipeRefreshLayout)).isRefreshing());
        assertEquals(2, rows(shop));

        // Row 1 opens the preview with both images, starting on the second one, which the index
        // shows as "2/2".
        row(shop, 1).performClick();
        Intent toPreview = nextStarted(shop);
        assertEquals(2, ((ArrayList<?>) toPreview.getSerializableExtra("imgs")).size());
        ImagePreviewActivity preview = MineScreens.<ImagePreviewActivity>open(toPreview).get();
        assertEquals("2/2", text(preview, R.id.tv_index));
        ViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // A tap on a page closes the preview.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void settingsClearTheCachesAndAboutShowsTheVersion() {
        // Settings and about need no login.
        SettingActivity setting = fromMine(R.id.ll6_set);
        click(setting, R.id.ll2_clear);
        awaitToast("缓存已清除"); // told once the image caches are cleared

        AboutActivity about = fromMine(R.id.ll5_about);
        assertEquals("当前版本：1.0", text(about, R.id.tv_version));
        click(about, R.id.bt_getversion);
        assertEquals("已是最新版本", lastToast());
    }

    @Test
    public void mineEntriesAskToLogInFirst() {
        MainActivity main = mineTab();
        for (int id : new int[]{R.id.ll2_address, R.id.ll4_collect, R.id.tb_rightiv}) {
            // The toast is reset on each pass; otherwise the toast left by the previous entry
            // would satisfy the assertion.
            ShadowToast.reset();
            tapMine(main, id);
            assertEquals("请先登录", lastToast());
            assertNull(nextStarted(main));
        }
        // When logged out, the certified-shop entry is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll0_shop).getVisibility());
        // a push can open the messages while logged out: the screen tells and asks nothing
        MessageActivity messages = start(MessageActivity.class, null);
        // Moves the looper 500 ms ahead so the screen's delayed check has run before its toast and
        // empty list are asserted.
        advance(500);
        assertEquals("请先登录", lastToast());
        assertEquals(0, rows(messages));
    }
}
