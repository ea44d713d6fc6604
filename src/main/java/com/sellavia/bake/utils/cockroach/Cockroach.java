package com.sellavia.bake.utils.cockroach;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the app alive after an uncaught exception: the main thread's message loop is re-entered
 * inside a try/catch, and every caught crash (of any thread) is passed to the handler.
 */
public final class Cockroach {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    private Cockroach() {
    }

    public static void install(final ExceptionHandler handler) {
        // Robolectric runs the main looper on the test thread; a loop of our own would block it.
        if (!"robolectric".equals(Build.FINGERPRINT)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Looper.loop();
                        } catch (Throwable e) {
                            if (e instanceof QuitCockroachException) {
                                return;
                            }
                            handler.handlerException(Looper.getMainLooper().getThread(), e);
                        }
                    }
                }
            });
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handler.handlerException(t, e);
            }
        });
    }
}
