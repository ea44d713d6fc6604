/*
 * Tests the category tab, shop search with its stored history, and the shop lists with their menus
 * and paging, all against the stub backend, and then the request cache. Lists are read through the
 * RecyclerView inside the SwipeRecyclerView. listed binds a fresh view holder at every position,
 * so rows off screen are read too, and awaitShops moves the clock past the delayed load before
 * polling listed for the exact expected rows. Two tests change the backend: one restarts it with a
 * twelve-shop seed and restores the default seed in finally, the other runs under a SilentBackend
 * in try-with-resources.
 */
package com.sellavia.bake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellavia.bake.activity.MessageActivity;
import com.sellavia.bake.activity.SearchActivity;
import com.sellavia.bake.activity.ShopListActivity;
import com.sellavia.bake.activity.ShopListByKeyActivity;
import com.sellavia.bake.activity.ShopListByTypeActivity;
import com.sellavia.bake.fragment.Main_Type;
import com.sellavia.bake.utils.acache.ACacheUtil;
import com.sellavia.bake.view.SwipeRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Request;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 (categories), 5 (search shops) and 6 (shop lists: menus, paging), and the request cache they use. */
public class SearchAndListJobsTest extends JobTest {

    /**
     * Finds the list anywhere in the activity's window.
     */
    private static RecyclerView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /**
     * Also used on a fragment's root view, where the activity overload does not reach.
     */
    private static RecyclerView list(View root) {
        return ((SwipeRecyclerView) root.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    /** Each row of the list as the user sees it: the view nameId's text, or the footer's text. */
    @SuppressWarnings("unchecked")
    private static List<String> listed(Activity a, int nameId) {
        RecyclerView rv = list(a);
        RecyclerView.Adapter ad = rv.getAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            // Creates and binds a new holder for each position without any layout, so the result
            // does not depend on which rows fit on screen.
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            TextView name = (TextView) h.itemView.findViewById(nameId);
            // Footer rows have no nameId view, so their itemView is read as a TextView itself.
            l.add((name != null ? name : (TextView) h.itemView).getText().toString());
        }
        return l;
    }

    private static void awaitShops(final Activity a, final String... rows) {
        advance(500); // lists load 500 ms after a refresh starts
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A list comparison: the order of the rows and the footer text both have to match.
                return Arrays.asList(rows).equals(listed(a, R.id.item_nameTV));
            }
        });
    }

    private static List<String> texts(ViewGroup g) {
        List<String> l = new ArrayList<>();
        // Each child of a tag group is taken to be a TextView.
        for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i)).getText().toString());
        return l;
    }

    /** Opens a drop-down menu of a shop list and returns its rows. */
    private static ListView openMenu(Activity a, int layoutId) {
        // Clicking the header shows the drop-down as a popup; the menu is read from the latest
        // popup the application shows.
        click(a, layoutId);
        return (ListView) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ddmenu_listview);
    }

    private static List<String> menuRows(ListView menu) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for every index.
            View row = menu.getAdapter().getView(i, null, menu);
            l.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return l;
    }

    private static void pick(ListView menu, String row) {
        // The row is found by its shown name, so tests pick by label, not by index.
        int i = menuRows(menu).indexOf(row);
        ListAdapter ad = menu.getAdapter();
        // performItemClick goes through the ListView's item listener, as a tap would.
        menu.performItemClick(ad.getView(i, null, menu), i, ad.getItemId(i));
    }

    @Test
    public void categoryTabListsCategoriesAndACategoryOpensItsShops() {
        MainActivity main = start(MainActivity.class, null);
        ((View) withText(main.findViewById(R.id.tabView), "分类").getParent()).performClick();
        // Runs the tasks already posted, so the category fragment gets attached.
        advance(0);
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Main_Type) tab = f.getView();
        final RecyclerView grid = list(tab);
        advance(500);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The four seeded categories have loaded.
                return grid.getAdapter().getItemCount() == 4;
            }
        });
        // Loading the tab also fills the app-wide category list.
        assertEquals(4, App.getInstance().getTypeList().size());
        // Position 1 is bound by hand to read its name and click it.
        RecyclerView.ViewHolder cake = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(1));
        grid.getAdapter().bindViewHolder(cake, 1);
        assertEquals("蛋糕", ((TextView) cake.itemView.findViewById(R.id.item_chTV)).getText().toString());
        cake.itemView.findViewById(R.id.rl_root).performClick();

        Intent opened = nextStarted(main);
        assertEquals(ShopListByTypeActivity.class.getName(), opened.getComponent().getClassName());
        // Started with the extras the category tile put in its intent.
        ShopListByTypeActivity shops = start(ShopListByTypeActivity.class, opened.getExtras());
        assertEquals("蛋糕", text(shops, R.id.tb_ctv));
        // The 蛋糕 category holds two shops, and the short page ends with the 没有更多了 footer.
        awaitShops(shops, "麦香烘焙坊", "甜心蛋糕屋", "没有更多了");
    }

    @Test
    public void searchByWordOrTagKeepsHistoryOnTheDeviceUntilCleared() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        final SearchActivity search = c.get();
        final ViewGroup hot = (ViewGroup) search.findViewById(R.id.hotTagList);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(hot).equals(Arrays.asList("蛋糕", "面包", "麦香", "西点"));
            }
        });
        EditText box = (EditText) search.findViewById(R.id.tb_ctv);
        // A word of only spaces must start no search.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertNull(nextStarted(search)); // a blank word is not searched
        box.setText("麦香");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent byWord = nextStarted(search);
        assertEquals(ShopListByKeyActivity.class.getName(), byWord.getComponent().getClassName());
        assertEquals("麦香", byWord.getStringExtra("keyword"));
        // The search box is emptied once a search starts.
        assertEquals("", box.getText().toString());
        withText(hot, "蛋糕").performClick();
        assertEquals("蛋糕", nextStarted(search).getStringExtra("keyword"));
        // Takes the screen through stop and restart, as coming back from the results; the history
        // then lists words oldest first.
        c.pause().stop().restart().start().resume(); // back from the results
        assertEquals(Arrays.asList("麦香", "蛋糕"), texts((ViewGroup) search.findViewById(R.id.historyTagList)));

        // History is stored under historyList in ACache; waiting for both entries there makes the
        // new screen below read the stored list.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ACacheUtil.getData(search, "historyList") != null
                        && ((List<?>) ACacheUtil.getData(search, "historyList")).size() == 2;
            }
        });
        final SearchActivity later = start(SearchActivity.class, null);
        final ViewGroup history = (ViewGroup) later.findViewById(R.id.historyTagList);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(history).equals(Arrays.asList("麦香", "蛋糕"));
            }
        });
        withText(history, "麦香").performClick();
        Intent again = nextStarted(later);
        ShopListByKeyActivity results = start(ShopListByKeyActivity.class, again.getExtras());
        assertEquals("搜索结果", text(results, R.id.tb_ctv));
        // A history tag searches again like a typed word: only 麦香烘焙坊 matches.
        awaitShops(results, "麦香烘焙坊", "没有更多了");

        click(later, R.id.iv_del);
        // Clearing empties both the shown tags and the stored history.
        assertEquals(0, history.getChildCount());
        assertNull(ACacheUtil.getData(later, "historyList"));
    }

    @Test
    public void shopListMenusFillFromTheAppListsAndSortAndFilter() {
        Bundle b = new Bundle();
        b.putInt("shopType", ShopListActivity.DATSHOP); // as the home tile 每日好店 sends
        ShopListActivity good = start(ShopListActivity.class, b);
        assertEquals("每日好店", text(good, R.id.tb_ctv));
        awaitShops(good, "麦香烘焙坊", "甜心蛋糕屋", "花语西点");
        assertEquals(Arrays.asList("30分钟送达", "45分钟送达", "40分钟送达"), listed(good, R.id.item_disdanceTV));

        ListView sort = openMenu(good, R.id.ll_layout2);
        assertEquals(Arrays.asList("默认排序", "销量最高", "评分最高", "价格最低", "最新上架"), menuRows(sort));
        // Sorting by rating puts 花语西点 first.
        pick(sort, "评分最高");
        assertEquals("评分最高", text(good, R.id.tv_sort));
        awaitShops(good, "花语西点", "麦香烘焙坊", "甜心蛋糕屋");

        ListView type = openMenu(good, R.id.ll_layout1);
        assertEquals(Arrays.asList("全部分类", "面包", "蛋糕", "西点", "饮品"), menuRows(type));
        // Filtering to 蛋糕 leaves two of the three shops.
        pick(type, "蛋糕");
        assertEquals("蛋糕", text(good, R.id.tv_type));
        awaitShops(good, "麦香烘焙坊", "甜心蛋糕屋");
    }

    @Test
    public void shopListPagesOnWhileAPageIsFullAndStopsAtAShortOne() throws Exception {
        // The backend is restarted on the same port with a data set large enough for two pages.
        server.stop();
        server = BackendServer.start(SilentBackend.port(), seedWithTwelveShops());
        try {
            Bundle b = new Bundle();
            b.putString("classname", "蛋糕");
            b.putString("classid", "2");
            b.putInt("index", 2); // as the category tile sends
            ShopListByTypeActivity shops = start(ShopListByTypeActivity.class, b);
            awaitShops(shops, "麦香烘焙坊", "甜心蛋糕屋", "没有更多了");

            // All categories give 12 shops: a full page of 10 plus the 正在加载... footer is 11 items.
            pick(openMenu(shops, R.id.ll_layout1), "全部分类");
            advance(500);
            await(pageOf(shops, 11));
            List<String> first = listed(shops, R.id.item_nameTV);
            assertEquals("正在加载...", first.get(10));

            // Showing the footer at position 10 asks for page 2.
            list(shops).scrollToPosition(10);
            advance(200);
            // Page 2 adds the last two shops and a final footer: 10 + 2 + 1 = 13 items.
            await(pageOf(shops, 13));
            List<String> all = listed(shops, R.id.item_nameTV);
            assertEquals(Arrays.asList("分店11", "分店12", "没有更多了"), all.subList(10, 13));
        } finally {
            server.stop();
            // Back to the default seed for the tests that follow.
            server = BackendServer.start(SilentBackend.port(), SilentBackend.SEED);
        }
    }

    private static Callable<Boolean> pageOf(final Activity a, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Item count including the footer row.
                return list(a).getAdapter().getItemCount() == rows;
            }
        };
    }

    /** The seed with shops 5..12 added (copies of shop 1 without goods), so that all shops fill more than a page. */
    private static String seedWithTwelveShops() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(SilentBackend.SEED)), StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        JsonArray shops = seed.getAsJsonArray("shops");
        for (int i = 5; i <= 12; i++) {
            // Each copy starts from the first seeded shop, then gets its own member_id, a name
            // from 分店5 to 分店12, and no goods.
            JsonObject copy = shops.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("member_id", String.valueOf(i));
            copy.addProperty("company_name", "分店" + i);
            copy.add("goods", new JsonArray());
            shops.add(copy);
        }
        // Written to a temp file because the server is started from a seed path.
        File f = File.createTempFile("seed", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void aCachedFirstPageShowsBeforeTheReplyButUncachedListsDoNot() throws Exception {
        // Logged in because the message list belongs to a user.
        loginSeededUser();
        Bundle key = new Bundle();
        key.putString("keyword", "麦香");
        // These first visits get answered replies, so the search result's first page is stored in
        // the cache.
        awaitShops(start(ShopListByKeyActivity.class, key), "麦香烘焙坊", "没有更多了");
        final MessageActivity messages = start(MessageActivity.class, null);
        advance(500);
        await(pageOf(messages, 3));

        // Under SilentBackend, the requests sent are read from SilentBackend.pending().
        try (SilentBackend ignored = new SilentBackend()) {
            ShopListByKeyActivity cached = start(ShopListByKeyActivity.class, key);
            MessageActivity uncached = start(MessageActivity.class, null);
            advance(500);
            Set<String> sent = new HashSet<>();
            for (Request r : SilentBackend.pending()) sent.add(r.url().toString());
            String base = App.getInstance().getString(R.string.server_url);
            // Both screens still send their request, with URLs built from the server_url resource.
            assertTrue(sent.containsAll(Arrays.asList(base + "/Home/Member/seachByMemberName", base + "/Home/User/myMessage")));
            // The cached search shows its first page even though this visit's request is still
            // pending.
            assertEquals(Arrays.asList("麦香烘焙坊", "没有更多了"), listed(cached, R.id.item_nameTV));
            // The messages list uses no cache, so it stays empty until a reply comes.
            assertEquals(0, list(uncached).getAdapter().getItemCount());
        }
    }
}
