/**
 * Stand-in for the OkGo 2.x HTTP library (not served by any registry): a singleton around one okhttp3
 * client holding the global timeouts, cache settings and retry count, plus cancel by tag.
 */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkGo {
    private static OkGo instance;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private Application context;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount;

    public static void init(Application app) {
        getInstance().context = app;
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public synchronized OkGo setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** Mode used by requests that set none. */
    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    /** Cache lifetime in ms; -1 means a cached body never expires. */
    public OkGo setCacheTime(long millis) {
        cacheTime = millis;
        return this;
    }

    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    /** Clients built by the builder share one dispatcher, so cancelling reaches every call. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = builder.build();
        return client;
    }

    public Application getContext() {
        return context;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Cancelled calls get no callbacks at all (their screen is going away). */
    public void cancelTag(Object tag) {
        Dispatcher dispatcher = getOkHttpClient().dispatcher();
        for (Call call : dispatcher.queuedCalls()) if (tag != null && tag.equals(call.request().tag())) call.cancel();
        for (Call call : dispatcher.runningCalls()) if (tag != null && tag.equals(call.request().tag())) call.cancel();
    }

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }
}
