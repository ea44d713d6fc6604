package com.sellavia.bake;

import android.net.Uri;

import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Request;
import stubserver.BackendServer;

/**
 * Takes the backend's port with a listener that accepts connections but never answers, so the requests the app
 * sends stay pending and can be looked at; close() puts the backend stand-in back (with the given seed).
 */
final class SilentBackend implements AutoCloseable {
    private final ServerSocket socket;
    private final String seed;

    static final String SEED = "stubs/server/seed.json";

    SilentBackend() throws IOException {
        this(SEED);
    }

    SilentBackend(String seedAfter) throws IOException {
        seed = seedAfter;
        JobTest.server.stop();
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port()));
    }

    static int port() {
        return Uri.parse(App.getInstance().getString(R.string.server_url)).getPort();
    }

    /** The requests sent and not answered. */
    static List<Request> pending() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        List<Request> l = new ArrayList<>();
        for (Call c : d.queuedCalls()) l.add(c.request());
        for (Call c : d.runningCalls()) l.add(c.request());
        return l;
    }

    @Override
    public void close() throws IOException {
        OkGo.getInstance().cancelAll();
        socket.close();
        JobTest.server = BackendServer.start(port(), seed);
    }
}
