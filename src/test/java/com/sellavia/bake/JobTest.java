package com.sellavia.bake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.sellavia.bake.bean.UserBean;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does (App, then activities) against the backend stand-in, which each test class starts
 * afresh on the port that the app's server_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    static BackendServer server;
    private static final OkHttpClient HTTP = new OkHttpClient();

    @Before
    public void startServer() {
        if (server == null) {
            server = BackendServer.start(Uri.parse(App.getInstance().getString(R.string.server_url)).getPort());
        }
    }

    /** Restarts the server from the seed, for the tests whose jobs change what it holds. */
    void freshSeed() {
        server.stop();
        server = null;
        startServer();
    }

    /**
     * Robolectric never destroys the screens a test leaves open: their event-bus registrations and requests are
     * dropped here, so that they can't act in the next test.
     */
    @After
    public void forgetOpenScreens() throws Exception {
        Field subscribers = RxBus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((Map<?, ?>) subscribers.get(RxBus.getDefault())).clear();
        OkGo.getInstance().cancelAll();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds, while replies arrive from the network threads. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("condition not met in time");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets delayed posts (postDelayFinish, the exit timer...) run. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The seeded user, as a finished login leaves it. */
    static void loginSeededUser() {
        UserBean user = new UserBean();
        user.id = "1";
        user.phone = "13800000000";
        user.is_signing = "1";
        App.getInstance().setUserBean(user);
    }

    static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(App.getInstance(), cls);
        if (extras != null) intent.putExtras(extras);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request is in flight or queued and the main looper has run what they posted. */
    static void settle() {
        await(() -> {
            Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
            return d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** The screen the activity started last, which must be of the expected class. */
    static Intent started(Activity from, Class<?> expected) {
        Intent i = nextStarted(from);
        assertNotNull("nothing started", i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The first view under root (itself included) that matches, or null. */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), match);
            if (v != null) return v;
        }
        return null;
    }

    /** The first view under root whose text is exactly text, shown or not. */
    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view under root that is shown and whose text is exactly text, or null. */
    static View shownWithText(View root, String text) {
        return find(root, v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps the text as a finger would: the nearest clickable view holding it gets the click. */
    static void tap(View root, String text) {
        View v = shownWithText(root, text);
        assertNotNull("no \"" + text + "\" shown", v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The dialog shown last (ShopFlowTest.dialog() is the newest one still showing). */
    static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** Taps a button (取消 / 确定) of the dialog shown last. */
    static void dialogButton(String text) {
        tap(latestDialog().getWindow().getDecorView(), text);
    }

    /** Picks an item of the first list under root (a list shown in a dialog or popup). */
    static void pickListItem(View root, int position) {
        ListView list = (ListView) find(root, v -> v instanceof ListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** POSTs a form straight to /Home/path of the backend stand-in: postToServer("User/collectList", "user_id", "1"). */
    static JsonObject postToServer(String path, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request r = new Request.Builder().url(App.getInstance().getString(R.string.server_url) + "/Home/" + path).post(form.build()).build();
        try (Response reply = HTTP.newCall(r).execute()) {
            if (!reply.isSuccessful()) throw new AssertionError(path + ": HTTP " + reply.code());
            return new JsonParser().parse(reply.body().string()).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The info part of a server reply. */
    static JsonElement info(JsonObject reply) {
        return reply.getAsJsonObject("result").get("info");
    }
}
