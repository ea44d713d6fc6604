package com.sellavia.bake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.view.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Helpers of the goods, shop, cart and checkout job tests: screens opened and closed, rows, dialogs, the server. */
abstract class ShopFlowTest extends JobTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Carts outlive a test on the server: each test starts with the seeded user's carts empty. */
    @Before
    public void emptyCarts() {
        for (String shop : new String[]{"1", "2", "3", "4"}) postToServer("User/delCardByMemberId", "user_id", "1", "member_id", shop);
    }

    /** Destroys the screens a test opened, so their event-bus subscriptions end with it. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) leave(c.get());
    }

    <T extends Activity> T open(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(App.getInstance(), cls);
        if (extras != null) intent.putExtras(extras);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the screen another one started, with the extras it was given. */
    <T extends Activity> T follow(Intent started, Class<T> cls) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return open(cls, started.getExtras());
    }

    void leave(Activity a) {
        for (ActivityController<?> c : opened)
            if (c.get() == a && !a.isDestroyed()) c.pause().stop().destroy();
    }

    /** Opens a shop as a list or search does, with its goods and cart loaded. */
    ShopActivity openShop(String id) {
        Bundle b = new Bundle();
        b.putString("company_id", id);
        ShopActivity shop = open(ShopActivity.class, b);
        settle();
        return shop;
    }

    /** The laid-out row of a list whose view textId shows text, scrolling to it. */
    static View row(RecyclerView rv, int textId, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h == null) {
                rv.scrollToPosition(i);
                advance(20);
                h = rv.findViewHolderForAdapterPosition(i);
            }
            TextView t = h == null ? null : (TextView) h.itemView.findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) return h.itemView;
        }
        throw new AssertionError("no row " + text);
    }

    /** Lets a list's delayed refresh start and its page arrive. */
    static void loaded() {
        advance(600);
        settle();
        advance(200);
    }

    /** The list of a screen's (or tab's) SwipeRecyclerView. */
    static RecyclerView rows(Activity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    static View goodsRow(ShopActivity shop, String name) {
        return row((RecyclerView) shop.findViewById(R.id.goods_recycleView), R.id.goodsName, name);
    }

    /** Taps "+" on a goods row of the shop. */
    static void add(ShopActivity shop, String goods) {
        goodsRow(shop, goods).findViewById(R.id.ivGoodsAdd).performClick();
        advance(20);
    }

    /** The newest dialog still showing. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        throw new AssertionError("no dialog");
    }

    /** The texts of the list in the showing dialog (spec chooser, action sheet). */
    static List<String> choices() {
        ListView list = dialogList();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(String.valueOf(list.getAdapter().getItem(i)));
        return l;
    }

    /** Picks a row of the list in the showing dialog. */
    static void choose(int position) {
        ListView list = dialogList();
        list.performItemClick(list.getChildAt(position), position, position);
        advance(500);
    }

    static ListView dialogList() {
        return (ListView) find(dialog().getWindow().getDecorView(), v -> v instanceof ListView);
    }

    /** Taps the view showing text in the showing dialog (e.g. 确定). */
    static void tapInDialog(String text) {
        withText(dialog().getWindow().getDecorView(), text).performClick();
        advance(500);
    }

    /** The user's server cart at a shop: "goods_id/attr_id x num" per line. */
    static List<String> serverCart(String shop) {
        List<String> l = new ArrayList<>();
        for (JsonElement c : info(postToServer("User/myCard", "user_id", "1", "member_id", shop)).getAsJsonArray())
            for (JsonElement g : c.getAsJsonObject().getAsJsonObject("member_info").getAsJsonArray("goods_list")) {
                JsonObject o = g.getAsJsonObject();
                l.add(o.get("good_id").getAsString() + "/" + o.getAsJsonObject("attr").get("attr_id").getAsString() + " x" + o.get("num").getAsString());
            }
        return l;
    }
}
