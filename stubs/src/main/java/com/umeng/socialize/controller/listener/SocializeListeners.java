package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the share SDK's listener types (com.umeng.socialize), which cannot be had.
 */
public final class SocializeListeners {

    private SocializeListeners() {
    }

    /** Told when a share starts and how it ended (a StatusCode). */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
