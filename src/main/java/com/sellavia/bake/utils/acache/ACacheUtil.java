/*
 * Wraps an ACache instance obtained from the context with RxJava 1. The save and callback read run
 * the cache work on the io scheduler and deliver results, plus log lines tagged "ACache", on the
 * Android main thread. The synchronous read and the remove run on the caller's thread. No
 * subscription is kept, so callers cannot cancel a pending save or read.
 */
package com.sellavia.bake.utils.acache;

import android.content.Context;
import android.util.Log;

import com.sellavia.bake.listener.OnACacheListener;

import java.io.Serializable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ACacheUtil {

    /**
     * Fire-and-forget: returns before the write happens, and failures are only logged through
     * onError.
     */
    public static void saveData(final Context ctx,final String key,final Serializable value) {

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The value returned by put is not used.
                subscriber.onNext(ACache.get(ctx).put(key, value));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        Log.d("ACache", String.format("saveData onCompleted..\t%s\t", key));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.d("ACache", String.format("saveData onError..\t%1$s\t%2$s", key, e.getMessage()));
                    }

                    @Override
                    public void onNext(Object o) {
                        Log.d("ACache", String.format("saveData onNext..\t%s\t", key));
                    }
                });

    }

    /**
     * Reads key on an io thread and hands the key and the raw getAsObject result to
     * onACacheListener on the main thread. No null check is made, and the listener must be
     * non-null.
     */
    public static void getData(final Context ctx,final String key,final OnACacheListener onACacheListener) {

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscriber.onNext(ACache.get(ctx).getAsObject(key));
                subscriber.onCompleted();
                Log.d("ACache", String.format("saveData call..\t%s\t", key));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        Log.d("ACache", String.format("getData onCompleted..\t%s\t", key));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.d("ACache", String.format("getData onError..\t%1$s\t%2$s", key, e.getMessage()));
                    }

                    @Override
                    public void onNext(Object o) {
                        // The listener runs before the log line, so an exception from the listener
                        // prevents the log.
                        onACacheListener.onData(key,o);
                        Log.d("ACache", String.format("getData onNext..\t%s\t", key));
                    }
                });
    }

    /**
     * Blocking counterpart of the callback version; it does disk work on whatever thread calls it.
     */
    public static Object getData(final Context ctx, final String key){
        return ACache.get(ctx).getAsObject(key);
    }

    public static boolean remove(final Context ctx, final String key) {
        return ACache.get(ctx).remove(key);
    }

    private void test(){
    }
}
