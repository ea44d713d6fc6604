/*
 * Covers the goods list screens: the home tile's paged list, the class list that needs a login,
 * the keyword list and a shop's goods search, plus a goods tap that opens its shop at that goods.
 * Rows are read through the RecyclerView adapter: items() counts goods without the paging footer,
 * and name() scrolls each position into view so its holder exists before its text is read.
 */
package com.sellavia.bake;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sellavia.bake.activity.ProductInfoActivity;
import com.sellavia.bake.activity.ProductListActivity;
import com.sellavia.bake.activity.ProductListByKeyActivity;
import com.sellavia.bake.activity.ProductListMainActivity;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.activity.ShopProductListActivity;
import com.sellavia.bake.activity.config.LoginActivity;
import com.sellavia.bake.bean.ProductBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 7: the goods lists, and the login and paging rules they rest on. */
public class GoodsListJobsTest extends ShopFlowTest {

    @Test
    public void homeTileListsGoodsAndAGoodsOpensItsShopAtIt() {
        loginSeededUser();
        MainActivity main = open(MainActivity.class, null);
        settle();
        click(main, R.id.ll_hot);
        Intent started = nextStarted(main);
        // The hot tile starts the main list with type "1".
        assertEquals("1", started.getStringExtra("type"));
        ProductListMainActivity list = follow(started, ProductListMainActivity.class);
        loaded();
        assertEquals("通货市场", text(list, R.id.tb_ctv));
        RecyclerView rv = rows(list);
        // type 1 lists every goods, best sellers first
        assertEquals("美式咖啡", name(rv, 0));
        assertEquals("¥12.00", ((TextView) rv.getChildAt(0).findViewById(R.id.item_price)).getText().toString());

        // Tapping a goods passes its shop's company_id and the ProductBean; the shop then scrolls
        // its goods list to that goods.
        row(rv, R.id.item_name, "拿铁").performClick();
        Intent shopIntent = nextStarted(list);
        assertEquals("1", shopIntent.getStringExtra("company_id"));
        assertEquals("106", ((ProductBean) shopIntent.getSerializableExtra("productBean")).id);
        ShopActivity shop = follow(shopIntent, ShopActivity.class);
        settle();
        // After the delay, the row at adapter position 5 has a holder, which shows the shop
        // scrolled to the tapped goods.
        advance(1100);
        RecyclerView goods = shop.findViewById(R.id.goods_recycleView);
        assertNotNull(goods.findViewHolderForAdapterPosition(5));
    }

    @Test
    public void goodsListLoadsPagesUntilAShortOne() {
        Bundle b = new Bundle();
        b.putString("type", "1");
        b.putString("title", "通货市场");
        RecyclerView rv = rows(open(ProductListMainActivity.class, b));
        loaded();
        // Pages hold 10 goods: the first load gives 10, scrolling to the end loads 20, and the
        // third page brings none, so the count stays 20 and the footer says there is no more.
        assertEquals(10, items(rv));
        rv.scrollToPosition(10);
        advance(200);
        loaded();
        assertEquals(20, items(rv));
        rv.scrollToPosition(20);
        advance(200);
        loaded();
        assertEquals(20, items(rv));
        assertNotNull(withText(rv, "没有更多了"));
    }

    @Test
    public void goodsOfAClassNeedALoggedInUser() {
        Bundle b = new Bundle();
        b.putString("classid", "2");
        b.putString("classname", "蛋糕");
        ProductListActivity out = open(ProductListActivity.class, b);
        loaded();
        // Logged out, the class list starts the login screen and shows no goods; the same bundle
        // after login lists five cakes.
        started(out, LoginActivity.class);
        assertEquals(0, items(rows(out)));

        loginSeededUser();
        ProductListActivity list = open(ProductListActivity.class, b);
        loaded();
        assertEquals("蛋糕", text(list, R.id.tb_ctv));
        assertEquals(Arrays.asList("芝士蛋糕", "水果生日蛋糕", "巧克力生日蛋糕", "草莓慕斯", "芒果慕斯"), names(rows(list)));
    }

    @Test
    public void goodsFoundByKeywordAreListed() {
        Bundle b = new Bundle();
        b.putString("keyword", "吐司");
        ProductListByKeyActivity list = open(ProductListByKeyActivity.class, b);
        loaded();
        assertEquals(Arrays.asList("全麦吐司", "牛奶吐司"), names(rows(list)));
    }

    @Test
    public void shopGoodsSearchListsMatchesAndOpensTheGoodsDetail() {
        Bundle b = new Bundle();
        b.putString("member_id", "4");
        ShopProductListActivity list = open(ShopProductListActivity.class, b);
        EditText box = list.findViewById(R.id.tb_ctv);
        box.setText("曲奇");
        // Sending the editor action starts the search with the typed keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle();
        RecyclerView rv = rows(list);
        assertEquals(Arrays.asList("黄油曲奇", "抹茶曲奇"), names(rv));
        row(rv, R.id.item_name, "抹茶曲奇").performClick();
        Intent detail = started(list, ProductInfoActivity.class);
        assertEquals("404", detail.getStringExtra("good_id"));
    }

    /** Goods rows, without the paging footer (the row type SwipeRecyclerView gives it). */
    static int items(RecyclerView rv) {
        int n = rv.getAdapter().getItemCount();
        // The footer uses view type Integer.MIN_VALUE; e.g. 11 adapter items ending in the footer
        // count as 10 goods. An empty adapter counts 0.
        return n > 0 && rv.getAdapter().getItemViewType(n - 1) == Integer.MIN_VALUE ? n - 1 : n;
    }

    static String name(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Advancing time lets the scroll lay out the row; findViewHolderForAdapterPosition gives
        // null for a position that is not laid out.
        advance(20);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_name)).getText().toString();
    }

    static List<String> names(RecyclerView rv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < items(rv); i++) l.add(name(rv, i));
        return l;
    }
}
