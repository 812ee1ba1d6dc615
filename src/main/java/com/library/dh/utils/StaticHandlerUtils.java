/*
 * Creates Handler subclasses that pass each message to a callback held only through a weak
 * reference, so a pending handler does not keep the callback's owner alive.
 */
package com.library.dh.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class StaticHandlerUtils {

    private static StaticHandlerUtils INSTANCE = null;

    public static StaticHandlerUtils getInstance() {
        if (INSTANCE == null)
            INSTANCE = new StaticHandlerUtils();
        return INSTANCE;
    }

    public StaticHandler newStaticHandlerInstnce(
            StaticHandlerCallBack staticHandlerCallBack) {
        return new StaticHandler(staticHandlerCallBack);
    }

    public StaticHandler newStaticHandlerInstnce() {
        return new StaticHandler();
    }

    /**
     * Built with the no-arg Handler constructor, so it runs on the Looper of the thread that
     * creates it.
     */
    public static class StaticHandler extends Handler {

        /**
         * Null for handlers made without a callback, which then ignore every message. Callers must
         * keep their own strong reference to the callback, or it may be collected and later
         * messages dropped.
         */
        WeakReference<StaticHandlerCallBack> ref = null;

        private StaticHandler() {
        }

        private StaticHandler(StaticHandlerCallBack staticHandlerCallBack) {
            ref = new WeakReference<StaticHandlerUtils.StaticHandlerCallBack>(
                    staticHandlerCallBack);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ref != null) {
                StaticHandlerCallBack callBack = ref.get();
                if (callBack != null)
                    callBack.onHandlerCallBack(msg);
            }
        }

    }

    public interface StaticHandlerCallBack {

        public void onHandlerCallBack(Message msg);

    }

}
