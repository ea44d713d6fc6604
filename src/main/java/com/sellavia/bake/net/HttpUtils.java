package com.sellavia.bake.net;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.sellavia.bake.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * POST requests through OkGo. Every URL keeps its path but goes to the configured server
 * (R.string.server_url). The tag lets a screen cancel its requests.
 */
public class HttpUtils {

    /**
     * Uncached request, for actions and lists read fresh each time.
     */
    public static void requestPostForOkGo(Context ctx, Object tag, String url, Map<String, String> params,
                                          StringCallback callback) {
        OkGo.post(serverUrl(ctx, url)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
    }

    /**
     * The cached copy under cacheKey is delivered first (onCacheSuccess), then the network reply.
     */
    public static void requestPostForOkGo(Context ctx, Object tag, String url, String cacheKey,
                                          Map<String, String> params, StringCallback callback) {
        requestPostForOkGo(ctx, tag, url, cacheKey, CacheMode.FIRST_CACHE_THEN_REQUEST, params, callback);
    }

    public static void requestPostForOkGo(Context ctx, Object tag, String url, String cacheKey, CacheMode mode,
                                          Map<String, String> params, StringCallback callback) {
        OkGo.post(serverUrl(ctx, url)).tag(tag).cacheKey(cacheKey).cacheMode(mode).params(params).execute(callback);
    }

    /**
     * Multipart upload of params plus the files under fileKey; progress arrives in upProgress.
     */
    public static void uploadFileForOkGo(Context ctx, Object tag, String url, Map<String, String> params,
                                         String fileKey, ArrayList<File> files, StringCallback callback) {
        OkGo.post(serverUrl(ctx, url)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params)
                .addFileParams(fileKey, files).execute(callback);
    }

    /**
     * "https://any.host/Home/A/b" becomes server_url + "/Home/A/b".
     */
    private static String serverUrl(Context ctx, String url) {
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return ctx.getString(R.string.server_url) + (slash < 0 ? "" : url.substring(slash));
    }
}
