package com.sellavia.bake;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does (App, then activities) against the backend stand-in, which each test class starts
 * afresh on the port that the app's server_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    static BackendServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = BackendServer.start(Uri.parse(App.getInstance().getString(R.string.server_url)).getPort());
        }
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
}
