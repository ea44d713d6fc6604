/**
 * Stand-in for the OkGo 2.x HTTP library (not served by any registry): a chained request run
 * asynchronously by okhttp3, with a body cache kept by cache key in SharedPreferences and the callbacks
 * delivered on the main thread.
 */
package com.lzy.okgo.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class BaseRequest<R extends BaseRequest> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode;
    private volatile Call call;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return (R) this;
    }

    protected abstract RequestBody generateRequestBody();

    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo go = OkGo.getInstance();
        final CacheMode mode = cacheMode != null ? cacheMode : go.getCacheMode();
        final boolean cached = cacheKey != null && mode != CacheMode.NO_CACHE;
        RequestBody body = generateRequestBody();
        if (body instanceof MultipartBody) body = new ProgressBody(body, callback);
        final Request request = new Request.Builder().url(url).post(body).tag(tag).build();
        call = go.getOkHttpClient().newCall(request);

        final Callback network = new Callback() {
            int tries;

            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) return;
                if (tries++ < go.getRetryCount()) {
                    call = c.clone();
                    call.enqueue(this);
                    return;
                }
                fail(c, null, e);
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    MediaType type = response.body().contentType();
                    String text = response.body().string();
                    final Response copy = response.newBuilder().body(ResponseBody.create(type, text)).build();
                    final T t = callback.convertSuccess(copy);
                    if (cached) prefs().edit().putString(cacheKey, text)
                            .putLong(cacheKey + "@time", System.currentTimeMillis()).apply();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (c.isCanceled()) return;
                            try {
                                callback.onSuccess(t, c, copy);
                            } finally {
                                callback.onAfter(t, null);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(c, response, e);
                }
            }

            private void fail(final Call c, final Response response, final Exception e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (c.isCanceled()) return;
                        try {
                            callback.onError(c, response, e);
                        } finally {
                            callback.onAfter(null, e);
                        }
                    }
                });
            }
        };

        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onBefore(BaseRequest.this);
                if (cached && (mode == CacheMode.FIRST_CACHE_THEN_REQUEST || mode == CacheMode.IF_NONE_CACHE_REQUEST)) {
                    T t = readCache(request, callback);
                    if (t != null) {
                        callback.onCacheSuccess(t, call);
                        if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                            callback.onAfter(t, null);
                            return;
                        }
                    }
                }
                call.enqueue(network);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else MAIN.post(start);
    }

    private static SharedPreferences prefs() {
        return OkGo.getInstance().getContext().getSharedPreferences("okgo_cache", Context.MODE_PRIVATE);
    }

    /** The cached body run through the callback's converter, or null when absent, expired or unreadable. */
    private <T> T readCache(Request request, AbsCallback<T> callback) {
        SharedPreferences sp = prefs();
        String text = sp.getString(cacheKey, null);
        long life = OkGo.getInstance().getCacheTime();
        // The lifetime comes only from the global OkGo setting in this stub, whereas the library
        // also lets each request set its own cache time.
        if (text == null || (life >= 0 && System.currentTimeMillis() - sp.getLong(cacheKey + "@time", 0) > life)) return null;
        try {
            return callback.convertSuccess(new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(null, text)).build());
        } catch (Exception e) {
            return null;
        }
    }

    /** Wraps a multipart body and reports the bytes written through upProgress on the main thread. */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final AbsCallback<?> callback;

        ProgressBody(RequestBody body, AbsCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = SystemClock.elapsedRealtime();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long done;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    done += byteCount;
                    final long current = done;
                    // A progress report is posted on every write here, while the library limits
                    // these reports to a refresh interval.
                    final long speed = current * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled())
                                callback.upProgress(current, total, total > 0 ? current / (float) total : 0, speed);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
