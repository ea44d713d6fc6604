package com.sellavia.bake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.sellavia.bake.fragment.Main_Mine;
import com.sellavia.bake.view.SwipeRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the address and "我的" tests do on screen: open 我的 entries, read list rows, tap dialogs, ask the server. */
final class MineScreens {
    private MineScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds (and runs up to resumed) the activity a screen started with this intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) {
        assertNotNull("nothing started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The started main screen with its 我的 tab shown. */
    static MainActivity mineTab() {
        MainActivity main = JobTest.start(MainActivity.class, null);
        View tab = find(main.getWindow().getDecorView(), "我的");
        ((View) tab.getParent()).performClick();
        idle();
        return main;
    }

    /** Taps the view with this id on the 我的 tab. */
    static void tapMine(MainActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Main_Mine) f.getView().findViewById(id).performClick();
        idle();
    }

    /** Opens the 我的 entry with this id as a user does and returns the screen it started. */
    static <T extends Activity> T fromMine(int id) {
        MainActivity main = mineTab();
        tapMine(main, id);
        return MineScreens.<T>open(JobTest.nextStarted(main)).get();
    }

    // ---- lists ----

    private static RecyclerView list(Activity a) {
        RecyclerView rv = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /** Rows of the screen's list, without the load-more footer. */
    static int rows(Activity a) {
        RecyclerView.Adapter ad = list(a).getAdapter();
        int n = 0;
        for (int i = 0; i < ad.getItemCount(); i++) if (ad.getItemViewType(i) != Integer.MIN_VALUE) n++;
        return n;
    }

    static View row(Activity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /** The load-more footer's text ("" when there is none). */
    static String footer(Activity a) {
        RecyclerView rv = list(a);
        int last = rv.getAdapter().getItemCount() - 1;
        if (last < 0 || rv.getAdapter().getItemViewType(last) != Integer.MIN_VALUE) return "";
        return ((TextView) rv.findViewHolderForAdapterPosition(last).itemView).getText().toString();
    }

    /** Lets a list's delayed refresh start and waits until it shows n rows. */
    static void awaitRows(final Activity a, final int n) {
        JobTest.advance(500);
        JobTest.await(() -> rows(a) == n);
    }

    /** Waits until no request is on its way and the replies have reached the screen. */
    static void settle() {
        final Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        JobTest.await(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        idle();
    }

    // ---- views, dialogs ----

    /** The shown view whose text is exactly text, or null. */
    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** Taps a button (取消 / 确定) of the dialog shown last. */
    static void dialogButton(String text) {
        View b = find(dialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text, b);
        b.performClick();
        idle();
    }

    /** Picks an item of a list shown in a dialog or popup. */
    static void pick(View root, int position) {
        ListView list = firstList(root);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView f = firstList(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    // ---- the stand-in server ----

    /** Asks the stand-in server directly: post("User/collectList", "user_id", "1"). */
    static JsonObject post(String path, String... kv) {
        try {
            int port = Uri.parse(App.getInstance().getString(R.string.server_url)).getPort();
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/Home/" + path).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return new JsonParser().parse(b.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The info part of a server reply. */
    static com.google.gson.JsonElement info(JsonObject reply) {
        return reply.getAsJsonObject("result").get("info");
    }
}
