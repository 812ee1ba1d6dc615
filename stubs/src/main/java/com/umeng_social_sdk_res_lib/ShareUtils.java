/*
 * Keeps one instance per process, which holds the set of platforms added through the add methods.
 * openShare offers the service config's platforms that are also in that set, in the config's
 * order, shows their labels in a dialog, and posts the description and link, joined by a newline,
 * to the platform the user taps.
 */
package com.umeng_social_sdk_res_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the share SDK's helper (com.umeng_social_sdk_res_lib), which cannot be had: it adds
 * platforms to the "com.umeng.share" service, and openShare lets the user pick one of the
 * configured platforms that were added, then posts the title, description and link through the
 * service, whose listeners hear the result.
 */
public class ShareUtils {
    private static final String SERVICE_NAME = "com.umeng.share";
    private static ShareUtils instance;

    private final UMSocialService service = UMServiceFactory.getUMSocialService(SERVICE_NAME);
    private final Set<SHARE_MEDIA> added = EnumSet.noneOf(SHARE_MEDIA.class);

    private ShareUtils() {
    }

    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    public void addWXPlatform(Activity activity) {
        added.add(SHARE_MEDIA.WEIXIN);
        added.add(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public void addQQQZonePlatform(Activity activity) {
        added.add(SHARE_MEDIA.QQ);
        added.add(SHARE_MEDIA.QZONE);
    }

    public void addSMS() {
        added.add(SHARE_MEDIA.SMS);
    }

    public SocializeConfig getConfig() {
        return service.getConfig();
    }

    public void openShare(final Activity activity, String title, String description, String link, String imageUrl) {
        final List<SHARE_MEDIA> offered = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA media : service.getConfig().getPlatforms()) {
            if (added.contains(media)) {
                offered.add(media);
            }
        }
        String[] labels = new String[offered.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = offered.get(i).getLabel();
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(description)) {
            text.append(description).append('\n');
        }
        if (!TextUtils.isEmpty(link)) {
            text.append(link);
        }
        final SocializeEntity entity = new SocializeEntity(title, text.toString().trim());
        new AlertDialog.Builder(activity)
                .setTitle("Share to")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        service.postShare(activity, offered.get(which), entity);
                    }
                })
                .show();
    }
}
