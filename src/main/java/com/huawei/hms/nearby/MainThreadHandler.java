/*
 * Runs runnables on the main looper after a delay and lets them be cancelled before they run. A
 * lazily created singleton owns one handler. postDelayed wraps each runnable in a message with the
 * shared what value, and cancel removes pending messages with that what and the same runnable
 * object.
 */
package com.huawei.hms.nearby;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Main Thread Handler
 */
public class MainThreadHandler {
    private static volatile MainThreadHandler instance;

    private MainHandler handler;

    private static int messageWhat;

    private MainThreadHandler() {
        handler = new MainHandler(this);
    }

    public static MainThreadHandler getInstance() {
        if (instance == null) {
            synchronized (MainThreadHandler.class) {
                if (instance == null) {
                    instance = new MainThreadHandler();
                }
            }
        }
        return instance;
    }

    public void cancel(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Removal matches the runnable by identity, so callers must pass the exact instance they
        // posted, as the message-engine cancel does with the task's stored runnable.
        handler.removeMessages(messageWhat, runnable);
    }

    public void postDelayed(Runnable runnable, long delayTime) {
        Message message = handler.obtainMessage(messageWhat);
        message.obj = runnable;
        // The deadline uses uptimeMillis, so time spent in deep sleep does not count toward the
        // delay.
        handler.sendMessageAtTime(message, SystemClock.uptimeMillis() + delayTime);
    }

    private static class MainHandler extends Handler {
        private WeakReference<MainThreadHandler> cutsomHandler;

        MainHandler(MainThreadHandler handler) {
            super(Looper.getMainLooper());
            this.cutsomHandler = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(Message msg) {
            MainThreadHandler handler = cutsomHandler.get();
            if (handler == null) {
                return;
            }
            if (msg.what == messageWhat) {
                if (msg.obj instanceof Runnable) {
                    ((Runnable) msg.obj).run();
                }
            }
        }
    }
}
