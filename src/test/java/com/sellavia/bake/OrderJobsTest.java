/*
 * Drives the order screens of a logged-in user and checks each result twice: on screen, and by
 * asking the backend directly through postToServer. orderTab builds the main screen, opens its 订单
 * tab and selects one state sub-tab. It keeps the controller and activity in fields so later steps
 * can read the intents the screen started, or pause and resume it. Tests that add or change orders
 * either delete what they added or call freshSeed, in a finally block or first thing, so other
 * tests see the seeded orders. Rows are found by their shown texts with Screens.row, which scrolls
 * each position into view.
 */
package com.sellavia.bake;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fuzzproductions.ratingbar.RatingBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sellavia.bake.activity.EvaluateShopActivity;
import com.sellavia.bake.activity.MyEvaluationActivity;
import com.sellavia.bake.activity.OrderGoodStateActivity;
import com.sellavia.bake.activity.OrderInfoActivity;
import com.sellavia.bake.activity.pay.ChoosePaymentActivity;
import com.sellavia.bake.dataresult.ToOrderData;
import com.sellavia.bake.fragment.Main_Order;
import com.sellavia.bake.fragment.Order_Item;
import com.sellavia.bake.view.SwipeRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.sellavia.bake.Screens.picked;
import static com.sellavia.bake.Screens.row;
import static com.sellavia.bake.Screens.sheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13-16: orders by state, goods state of an order, evaluating a shop, my evaluations. */
public class OrderJobsTest extends JobTest {
    /**
     * Kept so a test can pause and resume the main screen, which makes the order list reload.
     */
    private ActivityController<MainActivity> mainScreen;
    /**
     * The main activity of the latest orderTab or start call; tests read the intents it started
     * from here.
     */
    private MainActivity main;

    /** The seeded user's main screen on its 订单 tab, showing the given state tab's first page. */
    private RecyclerView orderTab(int type) {
        loginSeededUser();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        tap(main.findViewById(R.id.tabView), "订单");
        Main_Order orders = null;
        // If several Main_Order fragments are attached, the last one wins; if none is, orders
        // stays null and the next line fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Main_Order) orders = (Main_Order) f;
        ((TabLayout) orders.getView().findViewById(R.id.sliding_tabs)).getTabAt(type).select();
        // The child fragments are taken to be in tab order, so index type is the page of the
        // sub-tab just selected.
        Order_Item page = (Order_Item) orders.getChildFragmentManager().getFragments().get(type);
        RecyclerView rv = ((SwipeRecyclerView) page.getView().findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        // Moves the clock past the page's delayed first load, then waits for at least one adapter
        // item.
        advance(600);
        awaitRows(rv, 1);
        return rv;
    }

    /**
     * Counts adapter items, and these include the load-more footer, so one order and its footer
     * already make 2.
     */
    private static void awaitRows(final RecyclerView rv, final int atLeast) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() >= atLeast;
            }
        });
    }

    /**
     * Reads an order of user 1 straight from the backend, not through the app, so a test can check
     * what the app changed on the server.
     */
    private static JsonObject order(String id) {
        return postToServer("Order/orderInfo", "user_id", "1", "order_id", id);
    }

    private static String status(String orderId) {
        // The order's own status, taken from inside the reply's info part, as a string such as "2"
        // or "7".
        return info(order(orderId)).getAsJsonObject().get("status").getAsString();
    }

    /** Ten more unpaid orders, so that the unpaid tab has a second page. */
    private static ArrayList<String> addUnpaidOrders() {
        // Each Order/add call makes one unpaid order of user 1 at shop member 4 and reads back its
        // new order_id. With the seeded unpaid order this makes 11, one more than the first page
        // holds.
        ArrayList<String> added = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            added.add(info(postToServer("Order/add", "user_id", "1", "member_id", "4", "consignee", "王小麦", "tel", "13800000000",
                    "address", "科技园南路88号", "goods_id", "402", "attr_id", "4021", "goods_num", "1")).getAsJsonObject().get("order_id").getAsString());
        return added;
    }

    @Test
    public void unpaidTabPagesOnToTheLastPage() {
        ArrayList<String> added = addUnpaidOrders();
        try {
            RecyclerView rv = orderTab(Order_Item.ORDER_WAITPAY);
            // Page 1 holds 10 orders, and the eleventh item is the footer.
            assertEquals(10 + 1, rv.getAdapter().getItemCount()); // a full page and the footer
            // Scrolling the footer into view is what makes the list ask for page 2.
            row(rv, "正在加载...");                                // reaching the end asks for page 2
            advance(100);
            // 11 orders plus the footer, which now reads 没有更多了, give 12 items.
            awaitRows(rv, 11 + 1);
            row(rv, "麦香烘焙坊", "待付款", "去结算");
            row(rv, "没有更多了");
            for (int i = 0; i < 11; i++) row(rv, "待付款");
        } finally {
            // Deleting exactly the added ids leaves the seeded orders as they were.
            for (String id : added) postToServer("Order/del", "user_id", "1", "order_id", id); // the other tests see the seeded orders
        }
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() {
        // These added orders are never deleted; the freshSeed calls below replace the whole data
        // set instead.
        addUnpaidOrders();
        RecyclerView rv = orderTab(Order_Item.ORDER_WAITPAY);
        // With no server, the request for page 2 fails.
        server.stop(); // page 2 finds no server
        row(rv, "正在加载...");
        advance(100);
        // Lets the failed request and the list's handling of it finish before the server returns.
        settle();
        // The restored seed has lost the ten added orders, so they are added again to bring back a
        // second page.
        freshSeed(); // the server back, from the seed
        addUnpaidOrders();
        try {
            // Scrolling to the top and back to the footer shows the footer again, which asks for
            // page 2 once more. Reaching 12 items proves the failure was not taken as the end of
            // the list.
            rv.scrollToPosition(0);
            advance(50);
            row(rv, "正在加载...");
            advance(100);
            awaitRows(rv, 11 + 1);
            row(rv, "麦香烘焙坊", "待付款", "去结算");
        } finally {
            freshSeed(); // the other tests see the seeded orders
        }
    }

    @Test
    public void cancelAndDeleteFromTheList() {
        RecyclerView rv = orderTab(Order_Item.ORDER_ALL);
        int rows = rv.getAdapter().getItemCount();
        // Order 1001 is the seeded order that still awaits acceptance; its left button cancels it.
        tap(row(rv, "晨光面包工房", "待接单"), "取消订单");
        assertNotNull(shownWithText(latestDialog().getWindow().getDecorView(), "是否取消该订单?"));
        dialogButton("确定");
        awaitToast("订单已取消，款项已退回余额");
        // On the server the order is now cancelled, status "2".
        assertEquals("2", status("1001"));
        // The cancelled row leaves the 全部 list. So the 订单已取消 row tapped next is a different seeded
        // order, 1006.
        assertEquals(rows - 1, rv.getAdapter().getItemCount());

        tap(row(rv, "晨光面包工房", "订单已取消"), "删除订单");
        // 取消 in the dialog leaves the order alone, so the same row is still there to tap again.
        dialogButton("取消");
        tap(row(rv, "晨光面包工房", "订单已取消"), "删除订单");
        dialogButton("确定");
        awaitToast("订单已删除");
        assertEquals("订单不存在", order("1006").getAsJsonObject("result").get("msg").getAsString());
        // Both the cancelled and the deleted order are gone from the list.
        assertEquals(rows - 2, rv.getAdapter().getItemCount());
    }

    @Test
    public void confirmReceiptWhollyOrChooseGoods() {
        RecyclerView rv = orderTab(Order_Item.ORDER_WAITD);
        tap(row(rv, "甜心蛋糕屋", "待收货"), "确定收货");
        // The second item of the action sheet does not confirm anything. It opens the goods-state
        // screen for order 1002.
        sheetItem(1); // 部分收货
        assertEquals("1002", started(main, OrderGoodStateActivity.class).getStringExtra("order_id"));

        int rows = rv.getAdapter().getItemCount();
        tap(row(rv, "甜心蛋糕屋", "待收货"), "确定收货");
        // The first item confirms the whole order at once, which moves it to status "7" and off
        // the 待收货 tab.
        sheetItem(0); // 全部收货
        awaitToast("已确认收货");
        assertEquals("7", status("1002"));
        assertEquals(rows - 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void payFromTheListOrTheOrderDetail() {
        RecyclerView rv = orderTab(Order_Item.ORDER_WAITPAY);
        // The row is kept, because after leaving for the pay screen the same row's goods line
        // opens the order detail.
        View row = row(rv, "麦香烘焙坊", "去结算");
        tap(row, "去结算");
        assertPayScreenFor("1000", started(main, ChoosePaymentActivity.class));

        tap(row, "美式咖啡[中杯]");
        // Started here from the intent the list sent, so the detail screen gets the same extras
        // the app passed.
        final OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, started(main, OrderInfoActivity.class)).setup().get();
        final JsonObject o = info(order("1000")).getAsJsonObject();
        // The detail is filled from the server's reply; the order number showing means that reply
        // has arrived.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(info, R.id.order_number).equals("订单编号：" + o.get("order_number").getAsString());
            }
        });
        assertEquals("¥" + o.get("pay_price").getAsString(), text(info, R.id.pay_price));
        assertNotNull(shownWithText(info.getWindow().getDecorView(), "麦香烘焙坊"));
        assertEquals("去结算", text(info, R.id.item_handle));
        click(info, R.id.item_handle);
        assertPayScreenFor("1000", started(info, ChoosePaymentActivity.class));
        // The detail screen closes itself once it has started the pay screen.
        assertTrue(info.isFinishing());
    }

    /** A shop's freight is a line of the order detail and part of what is paid; 优惠 leaves it out. */
    @Test
    public void orderDetailCountsTheShopsFreight() {
        // Earlier tests may have received or cancelled order 1002, so the seed is restored first.
        freshSeed();
        RecyclerView rv = orderTab(Order_Item.ORDER_ALL);
        // 甜心蛋糕屋 (freight 5): 草莓慕斯 x2 at 28, 5 off one, and 珍珠奶茶 x1 at 14
        tap(row(rv, "甜心蛋糕屋", "待收货"), "草莓慕斯[个]");
        final OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, started(main, OrderInfoActivity.class)).setup().get();
        await(() -> shownWithText(info.getWindow().getDecorView(), "运费") != null);
        View freight = (View) shownWithText(info.getWindow().getDecorView(), "运费").getParent();
        assertEquals("¥5.00", ((TextView) freight.findViewById(R.id.item_price)).getText().toString());
        // Worked total: 2 x 28 + 14 = 70, minus 5 off is 65, plus freight 5 is 70.
        assertEquals("¥70.00", text(info, R.id.pay_price));
        // The discount line shows only the 5 off, with the freight kept out of it.
        assertNotNull(shownWithText(info.getWindow().getDecorView(), "优惠¥5.00"));
    }

    private static void assertPayScreenFor(String orderId, Intent pay) {
        ToOrderData bean = (ToOrderData) pay.getSerializableExtra("paybean");
        assertEquals(orderId, bean.order_id);
        // The pay screen's price is a float, so it is compared with the server's pay_price string
        // parsed as a float, to within 0.001.
        assertEquals(Float.parseFloat(info(order(orderId)).getAsJsonObject().get("pay_price").getAsString()), bean.pay_price, 0.001);
    }

    @Test
    public void deleteFromTheOrderDetail() {
        loginSeededUser();
        Bundle extras = new Bundle();
        extras.putString("order_id", "1005");
        // Opened directly with order_id 1005, not through a list.
        final OrderInfoActivity info = start(OrderInfoActivity.class, extras);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The delete button appearing means the order detail has loaded.
                return info.findViewById(R.id.item_del).isShown();
            }
        });
        assertEquals("删除订单", text(info, R.id.item_del));
        assertTrue(!info.findViewById(R.id.item_handle).isShown()); // already evaluated
        click(info, R.id.item_del);
        dialogButton("确定");
        awaitToast("订单已删除");
        // Unlike status(), this reads the reply's top-level status, not the order's.
        assertEquals(0, order("1005").get("status").getAsInt());
        // The detail screen finishes only after a delay, so the clock is moved on first.
        advance(500);
        assertTrue(info.isFinishing());
    }

    /** Job 14: the goods of an order out for delivery; the chosen ones are received, the others refused and refunded. */
    @Test
    public void markTheReceivedGoodsOfAnOrder() {
        loginSeededUser();
        Bundle extras = new Bundle();
        extras.putString("order_id", "1003");
        OrderGoodStateActivity a = start(OrderGoodStateActivity.class, extras);
        RecyclerView rv = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        advance(600);
        awaitRows(rv, 2);
        settle(); // the screen loads the goods twice: the second reply must not undo the choice below
        assertEquals(2, rv.getAdapter().getItemCount());

        click(a, R.id.btn_login);
        assertEquals("请选择已收到的商品", lastToast()); // nothing chosen: told, not sent
        assertEquals("4", status("1003"));

        // Tapping the goods name toggles its selection mark.
        tap(row(rv, "葡式蛋挞"), "葡式蛋挞");
        assertTrue(row(rv, "葡式蛋挞").findViewById(R.id.item_select).isSelected());
        click(a, R.id.btn_login);
        awaitToast("已提交，未收到的商品将退款");
        assertTrue(a.isFinishing());
        JsonObject o = info(order("1003")).getAsJsonObject();
        assertEquals("7", o.get("status").getAsString());
        JsonArray lines = o.getAsJsonArray("goods_list");
        // The lines come back in seed order: the chosen one is marked received, the other refused.
        assertEquals("1", lines.get(0).getAsJsonObject().get("goodstate").getAsString()); // 葡式蛋挞
        assertEquals("-1", lines.get(1).getAsJsonObject().get("goodstate").getAsString()); // 黄油曲奇
        // back_price is the refund for the refused line.
        assertEquals("45.00", o.get("back_price").getAsString());
    }

    /** Job 15: from the 去评价 of a finished order: stars, text and two photos, compressed and uploaded. */
    @Test
    public void evaluateAShopWithPhotos() throws Exception {
        RecyclerView rv = orderTab(Order_Item.ORDER_OK);
        tap(row(rv, "麦香烘焙坊", "去评价"), "去评价");
        Intent start = started(main, EvaluateShopActivity.class);
        assertEquals("1004", start.getStringExtra("order_id"));
        EvaluateShopActivity e = Robolectric.buildActivity(EvaluateShopActivity.class, start).setup().get();
        assertEquals("麦香烘焙坊", text(e, R.id.shopnameTV));

        ((RatingBar) e.findViewById(R.id.rating_bar)).setRating(4.5f);
        ((EditText) e.findViewById(R.id.et_content)).setText("核桃欧包很香");
        GridView grid = (GridView) e.findViewById(R.id.mygridview);
        // The first cell of the photo grid is the add cell, which opens the picker.
        grid.getChildAt(0).performClick(); // the + cell
        // Four photos at most, counting none picked yet.
        assertEquals(4, ImagePicker.getInstance().getSelectLimit());
        Intent pick = started(e, ImageGridActivity.class);
        // Returns two real JPEGs, 1600x1200 and 300x200, as if picked in the gallery.
        shadowOf(e).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, picked(1600, 1200, 300, 200));
        assertEquals(3, grid.getAdapter().getCount()); // two photos and the + cell

        click(e, R.id.btn_login);
        awaitToast("评价成功");
        advance(500);
        assertTrue(e.isFinishing());

        JsonObject c = info(postToServer("Order/commentList", "user_id", "1", "p", "1")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("核桃欧包很香", c.get("content").getAsString());
        assertEquals(4.5, c.get("star_num").getAsDouble(), 0.001);
        // The evaluation's photo URLs are stored as one string joined by ";".
        String[] imgs = c.get("img").getAsString().split(";");
        assertEquals(2, imgs.length);
        java.awt.image.BufferedImage big = javax.imageio.ImageIO.read(new URL(imgs[0]));
        // The 1600x1200 photo must arrive no larger than 720x960.
        assertTrue(big.getWidth() <= 720 && big.getHeight() <= 960); // compressed before the upload
        assertEquals("1", info(order("1004")).getAsJsonObject().get("is_comment").getAsString());

        // Pausing and resuming the main screen makes the 交易成功 tab reload.
        mainScreen.pause().resume(); // back on the list, which reloads
        advance(600);
        // A final copy of the list, for use inside the anonymous Callable.
        final RecyclerView list = rv;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownWithText(list, "去评价") == null;
            }
        });
        // Order 1004 stays in the list as 交易成功 but no longer offers 去评价.
        row(rv, "麦香烘焙坊", "交易成功");
    }

    /** Job 16: 我的评价 of the 我的 tab lists the user's evaluations; a short page is the last one. */
    @Test
    public void myEvaluationsFromTheMineTab() {
        loginSeededUser();
        // Built with start, not orderTab, since this test needs the 我的 tab, not an order tab.
        main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.tabView), "我的");
        tap(main.getWindow().getDecorView(), "我的评价");
        MyEvaluationActivity a = Robolectric.buildActivity(MyEvaluationActivity.class, started(main, MyEvaluationActivity.class)).setup().get();
        RecyclerView rv = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        advance(600);
        awaitRows(rv, 2);
        // The list must show every evaluation of page 1 plus its footer.
        int count = info(postToServer("Order/commentList", "user_id", "1", "p", "1")).getAsJsonArray().size();
        assertEquals(count + 1, rv.getAdapter().getItemCount());
        row(rv, "花语西点", "蛋挞外酥里嫩，下次还来。");
        row(rv, "甜心蛋糕屋", "蛋糕很新鲜，奶油不腻，孩子很喜欢。");
        // Page 1 holds fewer rows than a full page, so the footer says there is no more.
        row(rv, "没有更多了");
    }

    /** The actions an order row of the list offers by status, and what its left button asks. */
    @Test
    public void orderRowButtonsFollowTheStatus() {
        freshSeed(); // the seeded orders, one of each state: the other tests change them
        RecyclerView rv = orderTab(Order_Item.ORDER_ALL);
        // shop, state shown -> left button, right button (null = hidden)
        String[][] cases = {
                {"麦香烘焙坊", "待付款", "删除订单", "去结算"},
                {"晨光面包工房", "待接单", "取消订单", null},
                {"甜心蛋糕屋", "待收货", null, "确定收货"},
                {"花语西点", "订单已派送", null, "确定收货"},
                {"晨光面包工房", "订单已取消", "删除订单", null},
                {"麦香烘焙坊", "交易成功", "删除订单", "去评价"},
                {"甜心蛋糕屋", "交易成功", "删除订单", null}};
        // Each case finds its row by shop and shown state; a hidden button is compared as null.
        for (String[] c : cases) {
            View row = row(rv, c[0], c[1]);
            TextView del = (TextView) row.findViewById(R.id.item_del), handle = (TextView) row.findViewById(R.id.item_handle);
            // The message names the shop and state, so a failing case says which row it was.
            assertEquals(c[0] + c[1], c[2], del.isShown() ? del.getText().toString() : null);
            assertEquals(c[0] + c[1], c[3], handle.isShown() ? handle.getText().toString() : null);
            // The left button only opens a confirmation, whose question depends on whether it
            // cancels or deletes.
            if (c[2] != null) {
                tap(row, c[2]);
                assertNotNull(c[0] + c[1], shownWithText(latestDialog().getWindow().getDecorView(),
                        c[2].equals("取消订单") ? "是否取消该订单?" : "是否删除该订单?"));
                // 取消 dismisses the dialog, leaving the order unchanged for the cases after it.
                dialogButton("取消");
            }
        }
    }
}
