package com.sellavia.bake;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellavia.bake.activity.ImagePreviewActivity;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.activity.WebActivity;
import com.sellavia.bake.activity.pay.SettlementActivity;
import com.sellavia.bake.bean.ShopCartBean;
import com.sellavia.bake.fragment.Shop_Detail;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 8 (a shop) and 9 (the cart), with the rules they rest on. */
public class ShopJobsTest extends ShopFlowTest {

    @Test
    public void shopShowsItsGoodsByCategoryUnderStickyHeaders() {
        ShopActivity shop = openShop("1");
        assertEquals("麦香烘焙坊", text(shop, R.id.tv_shopname));
        assertEquals("起送价¥20", text(shop, R.id.tv_sendprice));
        assertTrue(text(shop, R.id.tv_activity).contains("满50减5"));
        RecyclerView goods = shop.findViewById(R.id.goods_recycleView);
        // Six goods in all, across every category; the parent and sub-category lists below only
        // filter what they show, not this count.
        assertEquals(6, goods.getAdapter().getItemCount());
        // a header sits above the first goods of each category only
        assertTrue(headerSpace(goods, "全麦吐司") > headerSpace(goods, "牛奶吐司"));
        assertTrue(headerSpace(goods, "核桃欧包") > headerSpace(goods, "牛奶吐司"));

        RecyclerView parents = shop.findViewById(R.id.category_recycleView);
        RecyclerView categories = shop.findViewById(R.id.goods_category_list);
        // Only the sub-categories of the selected parent stay visible, and the first parent, 面包,
        // is selected when the shop opens.
        assertEquals(Arrays.asList("面包", "蛋糕", "饮品"), shown(parents, R.id.item_cate));
        assertEquals(Arrays.asList("吐司", "欧包"), shown(categories, R.id.tv_head));
        row(parents, R.id.item_cate, "饮品").findViewById(R.id.item_cate).performClick();
        // Lets the tap's scroll and relayout run before the lists are read.
        advance(100);
        assertEquals(Collections.singletonList("咖啡"), shown(categories, R.id.tv_head));
        // Position 4 is the same first visible row the search test reaches for 拿铁, the sixth
        // goods, so choosing 饮品 scrolls the goods list to its first goods.
        assertEquals(4, ((LinearLayoutManager) goods.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void shopShowsEvaluationsAndDetailsWithImagesMapAndPhone() {
        ShopActivity shop = openShop("1");
        TabLayout tabs = shop.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(1).select();
        // The evaluations tab loads its page after a delay, which loaded() waits out.
        loaded();
        RecyclerView reviews = rows(shop);
        row(reviews, R.id.item_content, "吐司松软，送货很快。");
        // The footer text shows the single page was the last one.
        assertNotNull(withText(reviews, "没有更多了"));

        tabs.getTabAt(2).select();
        advance(100);
        assertEquals("每日现烤，选用进口黄油与全麦粉，不添加防腐剂。", text(shop, R.id.tv_content));
        assertNotNull(withText(shop.findViewById(R.id.ll2_address), "广东省深圳市南山区南海大道1001号"));

        View detail = null;
        // The detail tab's view is reached through its fragment, since the image grid lives there
        // and not in the activity's own layout.
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) if (f instanceof Shop_Detail) detail = f.getView();
        ((GridView) detail.findViewById(R.id.mygridview)).getChildAt(1).performClick();
        ImagePreviewActivity preview = follow(nextStarted(shop), ImagePreviewActivity.class);
        // Tapping the image at index 1 opens the preview at it; the index is shown one-based over
        // the count, so 2 of 2 images.
        assertEquals("2/2", text(preview, R.id.tv_index));

        click(shop, R.id.ll2_address);
        WebActivity map = follow(nextStarted(shop), WebActivity.class);
        assertEquals("地址", text(map, R.id.tb_ctv));
        // The map link carries the shop's longitude, then latitude.
        assertEquals("https://uri.amap.com/marker?position=113.9305,22.5333",
                shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl());

        click(shop, R.id.ll1_call);
        Intent dial = nextStarted(shop);
        // ACTION_DIAL only fills in the dialer, so the test checks the number it was given, not a
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075526000001", dial.getDataString());
    }

    @Test
    public void searchInTheShopScrollsToTheFoundGoods() {
        ShopActivity shop = openShop("1");
        EditText box = shop.findViewById(R.id.tb_shopet);
        box.setText("拿铁");
        // Sending from the keyboard starts the search; settle() lets its answer arrive before the
        // popup is read.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle();
        PopupWindow found = shadowOf(App.getInstance()).getLatestPopupWindow();
        assertTrue(found.isShowing());
        ListView list = found.getContentView().findViewById(R.id.ddmenu_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        advance(100);
        RecyclerView goods = shop.findViewById(R.id.goods_recycleView);
        // 拿铁 is the sixth goods: the list shows it with one row above it
        assertEquals(4, ((LinearLayoutManager) goods.getLayoutManager()).findFirstVisibleItemPosition());
        // Picking a result also closes the popup.
        assertFalse(found.isShowing());
    }

    @Test
    public void collectingTheShopTogglesOnTheServer() {
        loginSeededUser();
        ShopActivity shop = openShop("3");
        click(shop, R.id.ll_collect);
        awaitToast("收藏成功");
        assertEquals("已收藏", text(shop, R.id.tv_collect));
        // Reopening shows the state read back from the server, not only the label the tap changed.
        leave(shop);
        shop = openShop("3");
        assertEquals("已收藏", text(shop, R.id.tv_collect));
        click(shop, R.id.ll_collect);
        awaitToast("已取消收藏");
        assertEquals("收藏", text(shop, R.id.tv_collect));
    }

    @Test
    public void cartTakesGoodsAndSpecsAndTheServerKeepsThem() {
        loginSeededUser();
        ShopActivity shop = openShop("1");
        add(shop, "牛奶吐司");
        assertEquals("¥16.00", text(shop, R.id.noShopTV));
        add(shop, "全麦吐司");
        // Goods with specs open a chooser listing each spec's price and name; choosing 1 takes 半条
        // at ¥10.
        assertEquals(Arrays.asList("¥18.00(整条)", "¥10.00(半条)"), choices());
        choose(1);
        add(shop, "全麦吐司");
        // The second tap adds another of the spec already chosen, with no chooser, so the total is
        // 16 + 10 + 10 = 36.
        assertEquals("2", count(shop, "全麦吐司"));
        assertEquals("¥36.00", text(shop, R.id.noShopTV));
        goodsRow(shop, "牛奶吐司").findViewById(R.id.ivGoodsMinus).performClick();
        // The cart change reaches the server after a delay, so the clock is advanced before
        // settle() waits for the request.
        advance(600);
        settle();
        assertEquals(Collections.singletonList("101/1012 x2"), serverCart("1"));

        leave(shop);
        shop = openShop("1");
        assertEquals("2", count(shop, "全麦吐司"));
        // After reopening, the row shows the chosen spec's price, and the total is 2 × 10 =
        // ¥20.00.
        assertEquals("¥10.00", ((TextView) goodsRow(shop, "全麦吐司").findViewById(R.id.tvGoodsPrice)).getText().toString());
        assertEquals("¥20.00", text(shop, R.id.noShopTV));
    }

    @Test
    public void cartPopupChangesGoesToCheckoutAndEmptiesTheCart() {
        loginSeededUser();
        ShopActivity shop = openShop("4");
        add(shop, "黄油曲奇");
        add(shop, "黄油曲奇");
        click(shop, R.id.imageCart);
        advance(300);
        Dialog pop = dialog();
        View line = ((ListView) pop.findViewById(R.id.ddmenu_listview)).getChildAt(0);
        // A popup line names the goods with its spec in brackets.
        assertEquals("黄油曲奇[罐装]", ((TextView) line.findViewById(R.id.item_nameTV)).getText().toString());
        line.findViewById(R.id.ivGoodsAdd).performClick();
        advance(100);
        assertEquals("3", ((TextView) line.findViewById(R.id.tvGoodsSelectNum)).getText().toString());
        // Three at ¥45 each make ¥135, so the popup's count and the shop's total move together.
        assertEquals("¥135.00", text(shop, R.id.noShopTV));
        line.findViewById(R.id.ivGoodsMinus).performClick();
        advance(100);
        settle();
        assertEquals(Collections.singletonList("403/4031 x2"), serverCart("4"));

        pop.findViewById(R.id.goTOCheckOut).performClick();
        advance(300);
        // Checkout from the popup passes the cart to the next screen and closes the popup.
        ShopCartBean cart = (ShopCartBean) nextStarted(shop).getSerializableExtra("cartBean");
        assertEquals(2, cart.buyNum);
        assertFalse(pop.isShowing());

        click(shop, R.id.imageCart);
        advance(300);
        dialog().findViewById(R.id.delall).performClick();
        advance(300);
        // Emptying the whole cart asks for confirmation first; only 确定 sends the delete.
        tapInDialog("确定");
        settle();
        assertEquals(Collections.emptyList(), serverCart("4"));
        assertEquals("¥0", text(shop, R.id.noShopTV));
        // With nothing taken, the row hides its count entirely rather than showing 0.
        assertEquals(View.GONE, goodsRow(shop, "黄油曲奇").findViewById(R.id.tvGoodsSelectNum).getVisibility());
    }

    @Test
    public void cartPopupCountStopsAtNone() {
        loginSeededUser();
        ShopActivity shop = openShop("4");
        add(shop, "黄油曲奇");
        click(shop, R.id.imageCart);
        advance(300);
        View line = ((ListView) dialog().findViewById(R.id.ddmenu_listview)).getChildAt(0);
        line.findViewById(R.id.ivGoodsMinus).performClick();
        // The second minus finds the count already at zero and leaves it there, so the add below
        // brings it to 1 rather than to 0.
        line.findViewById(R.id.ivGoodsMinus).performClick();
        advance(100);
        line.findViewById(R.id.ivGoodsAdd).performClick();
        advance(100);
        assertEquals("1", ((TextView) line.findViewById(R.id.tvGoodsSelectNum)).getText().toString());
        assertEquals("1", count(shop, "黄油曲奇"));
    }

    @Test
    public void checkoutWaitsForTheMinimumOrder() {
        loginSeededUser();
        ShopActivity shop = openShop("3");
        add(shop, "奶油餐包");
        View checkout = shop.findViewById(R.id.goTOCheckOut);
        // One 奶油餐包 at ¥12 is below the ¥15 minimum order, so the checkout button stays disabled
        // and shows the minimum instead.
        assertFalse(checkout.isEnabled());
        assertTrue(text(shop, R.id.goTOCheckOut).startsWith("起送价¥15"));
        add(shop, "奶油餐包");
        // Two make ¥24, which reaches the minimum.
        assertTrue(checkout.isEnabled());
        assertEquals("去结算", text(shop, R.id.goTOCheckOut));
        checkout.performClick();
        Intent settle = started(shop, SettlementActivity.class);
        ShopCartBean cart = (ShopCartBean) settle.getSerializableExtra("cartBean");
        assertEquals("3", cart.member_id);
        assertEquals("晨光面包工房", cart.member_name);
        assertEquals(24f, cart.payMoney, 0.001);
        assertEquals(2, cart.buyGoods.get(0).buyCount);
    }

    @Test
    public void addingStopsAtThePurchaseLimitAndTheSpecStock() {
        loginSeededUser();
        ShopActivity shop = openShop("2");
        for (int i = 0; i < 6; i++) add(shop, "草莓慕斯");
        // The sixth add is refused with a toast, so the purchase limit is 5.
        assertEquals("该商品限量购买", lastToast());
        assertEquals("5", count(shop, "草莓慕斯"));
        add(shop, "水果生日蛋糕");
        choose(1);
        for (int i = 0; i < 8; i++) add(shop, "水果生日蛋糕");
        // The spec chosen at index 1 has a stock of 8: the first add through the chooser plus
        // eight more make nine tries, and the ninth is refused.
        assertEquals("库存不足，库存：8", lastToast());
        assertEquals("8", count(shop, "水果生日蛋糕"));
        settle();
        // Both refusals keep the server cart at what the screen shows.
        assertEquals(Arrays.asList("203/2031 x5", "201/2012 x8"), serverCart("2"));
    }

    @Test
    public void aSoldOutSpecIsNotTaken() {
        loginSeededUser();
        ShopActivity shop = openShop("4");
        add(shop, "马卡龙礼盒");
        choose(1); // 12枚, of which none are left
        assertEquals("库存不足，库存：0", lastToast());
        // A spec with no stock is never taken, so the count stays empty and nothing reaches the
        // server.
        assertEquals("", count(shop, "马卡龙礼盒"));
        settle();
        assertEquals(Collections.emptyList(), serverCart("4"));
    }

    /**
     * The row's selected count as text; it is empty while none of that goods is taken.
     */
    static String count(ShopActivity shop, String name) {
        return ((TextView) goodsRow(shop, name).findViewById(R.id.tvGoodsSelectNum)).getText().toString();
    }

    /**
     * The space the sticky-header decoration reserves above a goods row; it is larger only where a
     * category begins.
     */
    static int headerSpace(RecyclerView goods, String name) {
        return goods.getLayoutManager().getTopDecorationHeight(row(goods, R.id.goodsName, name));
    }

    /** Texts of the rows a list shows (rows of other groups are hidden). */
    static List<String> shown(RecyclerView rv, int id) {
        // getChildCount covers only the rows currently laid out, so rows scrolled out of view are
        // not counted.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            if (rv.getChildAt(i).getVisibility() == View.VISIBLE)
                l.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return l;
    }
}
