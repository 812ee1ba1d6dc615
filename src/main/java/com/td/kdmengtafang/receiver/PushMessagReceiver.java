/*
 * Turns a server push delivered through the push SDK into a local notification. onReceive unpacks
 * the serialized message and reads the title and content from its JSON body. It chooses the
 * activity a tap opens and posts the notice, then stores the notice on the application object and
 * marks the push read on the server.
 */
package com.td.kdmengtafang.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.entities.AppNoticePushInfo;
import com.dh.pushsdk.entities.AppPushMessage;
import com.library.dh.utils.IActivityManager;
import com.td.kdmengtafang.KDMTFApplication;
import com.td.kdmengtafang.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessagReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without this extra are ignored entirely, so nothing is shown or marked read.
		Serializable serializableExtra = intent.getSerializableExtra("APP_DH_PUSH_MESSAGE");
		if (serializableExtra != null) {
			AppPushMessage pushMessage = (AppPushMessage) serializableExtra;
			try {
				// If the body is not valid JSON, the catch skips both the notice and the stored
				// copy, but the push is still marked read below.
				JSONObject contextObj = new JSONObject(pushMessage.getContextText());
				AppNoticePushInfo noticeInfo = new AppNoticePushInfo();
				noticeInfo.setPushId(pushMessage.getPushId());
				noticeInfo.setPushMode(pushMessage.getAppPushType());
				// optString yields an empty string for a missing key, so a body without a title or
				// content still posts a notice; the ticker reuses the title.
				noticeInfo.setPushTitel(contextObj.optString("title"));
				noticeInfo.setPushContext(contextObj.optString("content"));
				noticeInfo.setPushTickerText(contextObj.optString("title"));
				noticeInfo.setPushUrl(pushMessage.getURL());
				// 控制显示DHPush SDK 启动的Activity
				Activity currentActivity = IActivityManager.getInstance().lastActivity();
				// With no tracked activity, a tap opens SplashActivity. Otherwise a type 1 push
				// with a URL opens WebViewActivity, and a type 1 push without a URL or a type 2
				// push opens MainActivity. Any other type sets no class name in this call.
				if (currentActivity == null) {
					// 应用已经结束，点击推送消息启动的Activity为Launcher Activity
					DHPushSDKHelper.getInstance().setNoticeActivityClassName(context.getPackageName() + "." + "SplashActivity");
				} else {
					// 应用存在，点击推送消息启动的Activity为开发者指定的Activity
					if (pushMessage.getAppPushType() == 1) {
						// 通知方式的推送消息
						if (!TextUtils.isEmpty(noticeInfo.getPushUrl())) {
							DHPushSDKHelper.getInstance().setNoticeActivityClassName(context.getPackageName() + "." + "WebViewActivity");
						} else {
							DHPushSDKHelper.getInstance().setNoticeActivityClassName(context.getPackageName() + "." + "MainActivity");
						}
					} else if(pushMessage.getAppPushType() == 2){
						// 消息方式的推送消息
						DHPushSDKHelper.getInstance().setNoticeActivityClassName(context.getPackageName() + "." + "MainActivity");
					}
				}
				DHPushSDKHelper.getInstance().setNoticeIcon(R.drawable.ic_launcher);
				DHPushSDKHelper.getInstance().setNotice(context, noticeInfo);
				((KDMTFApplication)context.getApplicationContext()).setNoticePushInfo(noticeInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 设置已读，服务器上该推送消息已经响应
			DHPushSDKHelper.getInstance().setPushMsgIsRead(context, pushMessage.getAppPushType(), pushMessage.getPushId());
		}
	}
}
