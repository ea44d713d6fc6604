/*
 * Drives MainActivity under Robolectric through three jobs: the location callback, the home tab
 * and leaving with the back key. home() starts the activity, moves the looper past the 500 ms
 * refresh delay and waits for the hot subtitle, so each home test begins from a loaded tab. The
 * location tests wrap the callback in a SilentBackend and read its pending requests through
 * coordinateSent and form, so the sent coordinates are checked without any reply arriving. The
 * refresh test stops the shared server and restarts it in a finally block; otherwise the @Before
 * would not start it again and later tests would have no backend.
 */
package com.sellavia.bake;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.sellavia.bake.activity.ContactUsActivity;
import com.sellavia.bake.activity.ProductListMainActivity;
import com.sellavia.bake.activity.SearchActivity;
import com.sellavia.bake.activity.ShopListActivity;
import com.sellavia.bake.fragment.Main_Main;
import com.sellavia.bake.utils.SPUtils;
import com.youth.banner.Banner;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2 (locate the user), 3 (home page) and 26 (leave the app), all on MainActivity. */
public class HomeJobsTest extends JobTest {

    /** MainActivity with its home tab loaded from Index/index. */
    private static MainActivity home() {
        final MainActivity main = start(MainActivity.class, null);
        advance(500); // the home tab loads 500 ms after it starts refreshing
        // await idles the main looper every 20 ms for up to 15 s, so a reply from a network thread
        // can be bound; the subtitle text is the sign that the tab's data is on screen.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "热销好货".equals(text(main, R.id.hotSubTitle));
            }
        });
        return main;
    }

    /**
     * A successful location result with no error code set; its street and coordinates are the
     * values the tests then expect on screen, in SPUtils and in the sent form.
     */
    private static AMapLocation location() {
        AMapLocation loc = new AMapLocation("gps");
        loc.setStreet("科苑南路");
        loc.setLongitude(113.9466);
        loc.setLatitude(22.5405);
        return loc;
    }

    /** The pending request to updateCoordinate (null if none), with its URL checked to name the server setting. */
    private static Request coordinateSent() {
        // Returns the first pending request whose encoded path matches; the full-URL assertion
        // also ties host and port to the server_url string resource.
        for (Request r : SilentBackend.pending()) {
            if (r.url().encodedPath().equals("/Home/User/updateCoordinate")) {
                assertEquals(App.getInstance().getString(R.string.server_url) + "/Home/User/updateCoordinate", r.url().toString());
                return r;
            }
        }
        // Null is what the logged-out and failed-location tests expect.
        return null;
    }

    /**
     * Copies the form fields by index; the cast requires a FormBody, and a repeated field name
     * keeps its last value.
     */
    private static Map<String, String> form(Request r) {
        Map<String, String> m = new HashMap<>();
        FormBody body = (FormBody) r.body();
        for (int i = 0; i < body.size(); i++) m.put(body.name(i), body.value(i));
        return m;
    }

    @Test
    public void locationShowsStreetStoresCoordinatesAndSendsThemWhenLoggedIn() throws Exception {
        loginSeededUser();
        MainActivity main = home();
        // No reply of the stand-in shows stored coordinates, so the request is held unanswered and looked at.
        try (SilentBackend ignored = new SilentBackend()) {
            main.locationContinueListener.onLocationChanged(location()); // as the location SDK calls it
            // The form is read before advance(0), so the request has to be pending when
            // onLocationChanged returns; if it is not, form() gets null and throws a
            // NullPointerException.
            Map<String, String> sent = form(coordinateSent());
            // Runs what is already due on the main looper, without moving the clock, before the
            // screen and the stored values are checked.
            advance(0);
            assertEquals("科苑南路", text(main, R.id.tb_ctv));
            assertEquals("113.9466", SPUtils.getInstance(main).getString("longitude", ""));
            assertEquals("22.5405", SPUtils.getInstance(main).getString("latitude", ""));
            // The id "1" comes from the UserBean that loginSeededUser set.
            assertEquals("1", sent.get("user_id"));
            assertEquals("113.9466", sent.get("longitude"));
            assertEquals("22.5405", sent.get("latitude"));
        }
    }

    @Test
    public void locationOfALoggedOutUserIsKeptOnTheDeviceOnly() throws Exception {
        MainActivity main = home();
        try (SilentBackend ignored = new SilentBackend()) {
            main.locationContinueListener.onLocationChanged(location());
            assertNull(coordinateSent());
            advance(0);
            assertEquals("科苑南路", text(main, R.id.tb_ctv));
            // Without a user, no request is sent, but the coordinates are still stored locally.
            assertEquals("22.5405", SPUtils.getInstance(main).getString("latitude", ""));
        }
    }

    @Test
    public void aFailedFixIsToldAndNeitherStoredNorSent() throws Exception {
        loginSeededUser();
        MainActivity main = home();
        try (SilentBackend ignored = new SilentBackend()) {
            AMapLocation failed = new AMapLocation("");
            failed.setErrorCode(12); // no location permission, as the SDK reports it
            main.locationContinueListener.onLocationChanged(failed);
            assertNull(coordinateSent());
            assertEquals("定位失败", lastToast());
            assertEquals("", SPUtils.getInstance(main).getString("latitude", ""));
        }
    }

    @Test
    public void homeShowsBannersAndTilesAndPullToRefreshReloads() {
        final MainActivity main = home();
        Banner banner = (Banner) main.findViewById(R.id.banner);
        // The banner's first child is its ViewPager, and its adapter is expected to hold 3 pages.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("限时优惠", text(main, R.id.newSubTitle));
        assertEquals("精选推荐", text(main, R.id.daySubTitle));
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        assertFalse(refresh.isRefreshing());

        // The fragment's onRefresh is called directly because the test makes no swipe gesture.
        Main_Main fragment = (Main_Main) main.getSupportFragmentManager().getFragments().get(0);
        pull(main, refresh, fragment);
        server.stop(); // a pull while the server is down: the copy kept from the last reply, and the spinner stops
        try {
            pull(main, refresh, fragment);
        } finally {
            // Restarting in finally means later tests and the @AfterClass stop find a running
            // server, even if the second pull fails.
            server = BackendServer.start(SilentBackend.port());
        }
    }

    private static void pull(final MainActivity main, final SwipeRefreshLayout refresh, Main_Main fragment) {
        ((TextView) main.findViewById(R.id.hotSubTitle)).setText("");
        // Turns the spinner on, as a real pull would, so the wait can check that the fragment
        // turns it off again.
        refresh.setRefreshing(true);
        fragment.onRefresh(); // what the layout calls on a pull
        advance(500);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "热销好货".equals(text(main, R.id.hotSubTitle)) && !refresh.isRefreshing();
            }
        });
    }

    @Test
    public void homeEntriesOpenSearchGoodsShopListsAndContact() {
        loginSeededUser();
        MainActivity main = home();
        // getNextStartedActivity removes the intent it returns, so each check must follow its own
        // click in order.
        click(main, R.id.ll_search);
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.ll_hot);
        Intent hot = nextStarted(main);
        assertEquals(ProductListMainActivity.class.getName(), hot.getComponent().getClassName());
        // The hot and new entries open the same activity and differ only in the type extra, "1"
        // and "2".
        assertEquals("1", hot.getStringExtra("type"));
        click(main, R.id.ll4_new);
        assertEquals("2", nextStarted(main).getStringExtra("type"));
        click(main, R.id.ll1_item1);
        Intent city = nextStarted(main);
        assertEquals(ShopListActivity.class.getName(), city.getComponent().getClassName());
        // -1 is the default when the extra is missing, so an absent shopType fails the comparison.
        assertEquals(ShopListActivity.TCSHOP, city.getIntExtra("shopType", -1));
        click(main, R.id.ll5_day);
        assertEquals(ShopListActivity.DATSHOP, nextStarted(main).getIntExtra("shopType", -1));
        click(main, R.id.ll1_item8);
        assertEquals(ContactUsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.ll1_item2);
        assertEquals(main.getString(R.string.app_str9), lastToast());
        // ll1_item2 only shows a toast, so no intent may be queued.
        assertNull(nextStarted(main));
    }

    @Test
    public void backAsksForASecondPressWithinTwoSecondsBeforeLeaving() {
        MainActivity main = start(MainActivity.class, null);
        main.onBackPressed();
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());
        // 2100 ms is past the two-second window, so the first press has expired and this one only
        // asks again.
        advance(2100);
        main.onBackPressed(); // too late: asks again
        assertFalse(main.isFinishing());
        // 1500 ms after the second press is still inside its window, so the third press finishes
        // the activity.
        advance(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
