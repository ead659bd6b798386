/*
 * Base handler that holds its target only through a weak reference and passes each message, with
 * the target, to handleYKMessage. Once the target has been collected, messages are dropped.
 */
package com.youku.lib.widget;

import android.os.Handler;
import android.os.Message;

import com.baseproject.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * Android SDK提供的android.os.Handler可以产生内存泄露，通过WeakReference修复
 */
public abstract class YoukuHandler<T> extends Handler {

    private static String TAG = "YoukuHandler";
    WeakReference<T> objectReference;

    public YoukuHandler(T Object) {
        objectReference = new WeakReference<T>(Object);
    }

    public abstract void handleYKMessage(T object, Message msg);

    @Override
    public void handleMessage(Message msg) {
        try {
            T object = objectReference.get();
            if (object != null) {
                handleYKMessage(object, msg);
            }
        } catch (Exception e) {
            // Exceptions from handleYKMessage are logged and swallowed here, so they never reach
            // the Looper.
            Logger.d(TAG, "handle message exception...");
            e.printStackTrace();
        }

    }

}
