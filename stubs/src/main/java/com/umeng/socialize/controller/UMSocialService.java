package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the share SDK's share service (com.umeng.socialize), which cannot be had: it keeps
 * its settings and post listeners, and posts a share by the chosen platform's intent (SMS by
 * ACTION_SENDTO smsto:, the others by ACTION_SEND to that platform's app), telling the listeners
 * onStart, then onComplete with 200 when sent or ST_CODE_NO_CLIENT when no app takes it.
 */
public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final List<SnsPostListener> listeners = new CopyOnWriteArrayList<SnsPostListener>();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void registerListener(SnsPostListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(SnsPostListener listener) {
        listeners.remove(listener);
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SocializeEntity entity) {
        for (SnsPostListener l : listeners) {
            l.onStart();
        }
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", entity.getText());
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(platform.getPackageName());
            intent.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, entity.getText());
        }
        int code = StatusCode.ST_CODE_NO_CLIENT;
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(intent);
                code = StatusCode.ST_CODE_SUCCESSED;
            } catch (ActivityNotFoundException e) {
                code = StatusCode.ST_CODE_NO_CLIENT;
            }
        }
        for (SnsPostListener l : listeners) {
            l.onComplete(platform, code, entity);
        }
    }
}
