/**
 * Stand-in for the OkGo 2.x HTTP library (not served by any registry): request callback. All hooks run
 * on the main thread in the order onBefore, onCacheSuccess (when cached), onSuccess or onError, onAfter.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> implements Converter<T> {
    public void onBefore(BaseRequest request) {
    }

    public void onCacheSuccess(T t, Call call) {
    }

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    /** Always last: t is the result (null on error), e the error (null on success). */
    public void onAfter(T t, Exception e) {
    }

    /** Multipart upload progress; progress is a 0..1 fraction, networkSpeed in bytes per second. */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
