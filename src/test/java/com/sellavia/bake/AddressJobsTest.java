/*
 * Drives the address screens under Robolectric against the seeded server: the manage list in
 * browse, edit and select modes, the add and edit forms, the map place picker and the older
 * address form. Each test starts from a fresh seed, so row and record counts refer to one seeded
 * address per test. Server state is read back directly through addresses(). A child form returns
 * to the list by cycling the list's controller so the list reloads, and a result from the map or
 * list screen is handed back by hand with receiveResult.
 */
package com.sellavia.bake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellavia.bake.activity.AddressInfoActivity;
import com.sellavia.bake.activity.AddressManageActivity;
import com.sellavia.bake.activity.AddressSeceltInfoActivity;
import com.sellavia.bake.activity.AddressSeceltMapActivity;
import com.sellavia.bake.bean.AddressBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import static com.sellavia.bake.MineScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the address list, its edit mode, choosing for settlement, adding and editing addresses. */
public class AddressJobsTest extends JobTest {

    /** Each test starts from the seed: these jobs change what the server holds. */
    @Before
    public void startFromTheSeed() {
        // Reseeding before every test keeps counts such as awaitRows(manage, 1) and
        // addresses().size() independent of test order, since the delete and add tests change what
        // the server holds.
        freshSeed();
    }

    private static JsonArray addresses() {
        // Reads user 1's addresses from Address/addressList apart from any screen, so tests can
        // check what was really saved, in the server's order.
        return info(postToServer("Address/addressList", "user_id", "1")).getAsJsonArray();
    }

    @Test
    public void listEditModeEditAndDelete() {
        loginSeededUser();
        MainActivity main = mineTab();
        tapMine(main, R.id.ll2_address);
        // open keeps the controller rather than just the activity, so the list can later be cycled
        // through its lifecycle to reload after the form closes.
        ActivityController<AddressManageActivity> mc = open(nextStarted(main));
        AddressManageActivity manage = mc.get();
        awaitRows(manage, 1);
        // Name and phone are joined with two tabs; the settlement screen shows the same format.
        assertEquals("王小麦\t\t13800000000", rowText(manage, 0, R.id.item_name));
        assertEquals("南山区科技园南路88号", rowText(manage, 0, R.id.item_address));
        // In browse mode the default marker (item_bgtop) shows on the seeded default address and
        // the per-row delete icon stays hidden.
        assertEquals(View.VISIBLE, row(manage, 0).findViewById(R.id.item_bgtop).getVisibility());
        assertEquals(View.GONE, row(manage, 0).findViewById(R.id.item_del).getVisibility());

        // The right title button toggles edit mode: its label becomes 完成 and each row's delete
        // icon appears.
        click(manage, R.id.tb_rtv);
        assertEquals("完成", text(manage, R.id.tb_rtv));
        assertEquals(View.VISIBLE, row(manage, 0).findViewById(R.id.item_del).getVisibility());

        // the edit icon opens the form filled with the address; a changed phone is saved
        row(manage, 0).findViewById(R.id.item_edit).performClick();
        Activity edit = open(nextStarted(manage)).get();
        assertEquals("编辑收货地址", text(edit, R.id.tb_ctv));
        assertEquals("王小麦", text(edit, R.id.et_name));
        // Both selections come from the seeded address, which the form receives when opened from
        // the edit icon.
        assertTrue(edit.findViewById(R.id.check_mr).isSelected());
        assertTrue(edit.findViewById(R.id.check_default).isSelected());
        type(edit, R.id.et_phone, "13700000000");
        click(edit, R.id.tb_rtv);
        awaitToast("地址修改成功");
        // The form finishes only after a delay following the success toast, so time is advanced
        // before checking isFinishing.
        advance(500);
        assertTrue(edit.isFinishing());

        // back on the list: reloaded, out of edit mode
        mc.pause().stop().restart().start().resume();
        advance(500);
        // The reload answers asynchronously, so the test polls until the first row's name ends
        // with the changed phone.
        await(() -> rowText(manage, 0, R.id.item_name).endsWith("13700000000"));
        assertEquals("编辑", text(manage, R.id.tb_rtv));

        // Edit mode is entered again because the reload reset it; without it the delete icon stays
        // hidden.
        click(manage, R.id.tb_rtv);
        row(manage, 0).findViewById(R.id.item_del).performClick();
        awaitToast("删除成功");
        assertEquals(0, rows(manage));
        // With no rows left the edit button is hidden entirely, and the server list is empty too.
        assertEquals(View.GONE, manage.findViewById(R.id.tb_rtv).getVisibility());
        assertEquals(0, addresses().size());
    }

    @Test
    public void chooseAddressForSettlement() {
        loginSeededUser();
        Bundle b = new Bundle();
        // The type extra "select" puts the list in choosing mode: the title changes and the edit
        // button is hidden.
        b.putString("type", "select"); // as SettlementActivity starts it (request 100)
        AddressManageActivity manage = start(AddressManageActivity.class, b);
        awaitRows(manage, 1);
        assertEquals("选择收货地址", text(manage, R.id.tb_ctv));
        assertEquals(View.GONE, manage.findViewById(R.id.tb_rtv).getVisibility());

        // In choosing mode a row tap finishes the list with result code 100 and the chosen
        // AddressBean under the extra key "addess", spelled as the screen writes it.
        row(manage, 0).performClick();
        ShadowActivity s = shadowOf(manage);
        assertTrue(manage.isFinishing());
        assertEquals(100, s.getResultCode());
        AddressBean chosen = (AddressBean) s.getResultIntent().getSerializableExtra("addess");
        assertEquals("1", chosen.add_id);
        assertEquals("王小麦", chosen.consignee);
    }

    @Test
    public void addDefaultAddressWithPlacePickedOnMap() {
        loginSeededUser();
        // A plain intent without a type extra opens the list in manage mode.
        ActivityController<AddressManageActivity> mc = open(new Intent(App.getInstance(), AddressManageActivity.class));
        AddressManageActivity manage = mc.get();
        awaitRows(manage, 1);
        click(manage, R.id.tv_addnew);
        Activity form = open(nextStarted(manage)).get();
        assertEquals("新增收货地址", text(form, R.id.tb_ctv));
        // a new address starts from the user's signed shop (User/signInfo)
        await(() -> "南山区".equals(text(form, R.id.tv_address)));
        assertEquals("科技园南路88号", text(form, R.id.et_addressinfo));

        click(form, R.id.tv_address);
        // Tapping the address field starts the map picker for a result with request code 10.
        ShadowActivity.IntentForResult toMap = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(10, toMap.requestCode);
        AddressSeceltMapActivity map = MineScreens.<AddressSeceltMapActivity>open(toMap.intent).get();
        // the AMap search answers with one place, as the SDK calls back
        PoiItem poi = new PoiItem("B0FFG", new LatLonPoint(22.5170, 113.9360), "海岸城", "文心五路33号");
        poi.setProvinceName("广东省");
        poi.setCityName("深圳市");
        ArrayList<PoiItem> pois = new ArrayList<>(Collections.singletonList(poi));
        map.onPoiSearched(PoiResult.createPagedResult(new PoiSearch.Query("", "商务住宅", ""), null,
                Collections.<String>emptyList(), Collections.<SuggestionCity>emptyList(), 30, 1, pois), AMapException.CODE_AMAP_SUCCESS);
        ListView places = map.findViewById(R.id.listview);
        assertEquals(1, places.getAdapter().getCount());
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        assertTrue(map.isFinishing());
        shadowOf(form).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("海岸城", text(form, R.id.tv_address));

        type(form, R.id.et_name, "李晓");
        type(form, R.id.et_phone, "13900000000");
        type(form, R.id.et_addressinfo, "3栋501");
        // After check_ms and check_default, the saved record is expected to have sex "1" and to
        // become the default.
        click(form, R.id.check_ms);
        click(form, R.id.check_default);
        click(form, R.id.tb_rtv);
        awaitToast("地址添加成功");
        advance(500);
        assertTrue(form.isFinishing());

        // back on the list: the new address is the default, the old one no longer
        mc.pause().stop().restart().start().resume();
        // Two rows after the reload: the new default sorts first with the marker, and the old
        // address has lost it.
        awaitRows(manage, 2);
        assertEquals("李晓\t\t13900000000", rowText(manage, 0, R.id.item_name));
        assertEquals("海岸城3栋501", rowText(manage, 0, R.id.item_address));
        assertEquals(View.VISIBLE, row(manage, 0).findViewById(R.id.item_bgtop).getVisibility());
        assertEquals(View.GONE, row(manage, 1).findViewById(R.id.item_bgtop).getVisibility());
        JsonObject added = addresses().get(0).getAsJsonObject();
        // Province and city come from the chosen PoiItem, and longitude 113.936 and latitude
        // 22.517 from its LatLonPoint; they are stored as strings, so they are parsed and compared
        // within 1e-6.
        assertEquals("广东省深圳市", added.get("province").getAsString() + added.get("city").getAsString());
        assertEquals(113.936, Double.parseDouble(added.get("ads_longitude").getAsString()), 1e-6);
        assertEquals(22.517, Double.parseDouble(added.get("ads_latitude").getAsString()), 1e-6);
        assertEquals("1", added.get("sex").getAsString());
    }

    @Test
    public void mapTellsAnEmptyKeywordAndAFailedOrEmptySearch() {
        // No login is needed here; the map screen starts with no extras.
        AddressSeceltMapActivity map = start(AddressSeceltMapActivity.class, null);
        // An empty keyword is told by toast before any search runs.
        click(map, R.id.btn_search);
        assertEquals("请输入搜索内容", lastToast());
        // A failed search with a null result shows its error code in brackets, e.g. the client
        // network exception code.
        map.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        assertEquals("搜索失败(" + AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION + ")", lastToast());
        // A successful search with an empty place list is told as no places found; none of these
        // three cases finishes the screen.
        map.onPoiSearched(PoiResult.createPagedResult(new PoiSearch.Query("海岸城", "", ""), null,
                Collections.<String>emptyList(), Collections.<SuggestionCity>emptyList(), 30, 0,
                new ArrayList<PoiItem>()), AMapException.CODE_AMAP_SUCCESS);
        assertEquals("没有搜索到相关地点", lastToast());
        assertFalse(map.isFinishing());
    }

    @Test
    public void olderAddressScreenSavesANewAddress() throws Exception {
        loginSeededUser();
        AddressInfoActivity form = start(AddressInfoActivity.class, null);
        // The older form fills province, city and area into one text before the test sends the
        // location callback.
        await(() -> "广东省深圳市南山区".equals(text(form, R.id.tv_address)));
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(12); // a fix the location SDK could not make keeps what is filled in
        // The listener is private, so reflection reaches it to deliver a location that carries an
        // error code.
        Field listener = AddressInfoActivity.class.getDeclaredField("locationSingleListener");
        listener.setAccessible(true);
        ((AMapLocationListener) listener.get(form)).onLocationChanged(failed);
        assertEquals("广东省深圳市南山区", text(form, R.id.tv_address));
        type(form, R.id.et_name, "赵六");
        type(form, R.id.et_phone, "13600000000");
        click(form, R.id.tb_rtv);
        awaitToast("地址添加成功");
        advance(500);
        assertTrue(form.isFinishing());
        JsonArray all = addresses();
        assertEquals(2, all.size());
        // The new address is appended after the seeded one, takes the prefilled street and is not
        // the default.
        JsonObject added = all.get(1).getAsJsonObject();
        assertEquals("赵六", added.get("consignee").getAsString());
        assertEquals("科技园南路88号", added.get("address").getAsString());
        assertEquals("0", added.get("is_default").getAsString());
    }

    @Test
    public void missingNamePhoneOrStreetIsToldAndNotSent() {
        loginSeededUser();
        AddressSeceltInfoActivity form = start(AddressSeceltInfoActivity.class, null);
        // Waiting for the prefilled street ensures each later click fails on the field under test,
        // not on a prefill still to come.
        await(() -> !text(form, R.id.et_addressinfo).isEmpty());
        // Checks run in order: name, then phone, then street; each click reports only the first
        // field missing.
        click(form, R.id.tb_rtv);
        assertEquals("姓名不能为空", lastToast());
        type(form, R.id.et_name, "李晓");
        click(form, R.id.tb_rtv);
        assertEquals("电话不能为空", lastToast());
        type(form, R.id.et_phone, "13900000000");
        // A single space counts as empty, so the street is checked after trimming.
        type(form, R.id.et_addressinfo, " ");
        click(form, R.id.tb_rtv);
        assertEquals("详细地址不能为空", lastToast());
        // settle lets pending work run before checking that the form stayed open and the server
        // still holds one address.
        settle();
        assertFalse(form.isFinishing());
        assertEquals(1, addresses().size());
    }
}
