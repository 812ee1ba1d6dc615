/*
 * Opens a file as soon as the system download manager reports that it finished. onReceive looks up
 * the completed download by its id. Only a successful download with a local file gets an
 * ACTION_VIEW intent, typed from the file name when FileUtils can map it and otherwise from the
 * recorded media type.
 */
package com.td.kdmengtafang.receiver;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.base.Optional;
import com.library.dh.utils.FileUtils;

public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			DownloadManager.Query query = new DownloadManager.Query();
			// 在广播中取出下载任务的id
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			query.setFilterById(id);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				// A download with no local file has nothing to open.
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)
						&& c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) != null) {
					// 获取文件类型
					String mimeType = c
							.getString(c
									.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
					// 获取文件下载路径
					String uriStr = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Uri downloadFileUri = Uri.parse(uriStr);
				    // A type derived from the file's last path segment wins over the stored media
				    // type; when the Optional is absent, the stored type is kept.
				    Optional<String> fileType = FileUtils.getInstance().getMIMEType(downloadFileUri.getLastPathSegment());
				    if (fileType.isPresent()) {
				    	mimeType = fileType.get();
					}
				    Intent apkInstallIntent = new Intent();   
				    apkInstallIntent.setAction(Intent.ACTION_VIEW);   
				    apkInstallIntent.setDataAndType(downloadFileUri, mimeType);   
				    // A receiver's context is not an activity, so starting an activity from it
				    // needs FLAG_ACTIVITY_NEW_TASK.
				    apkInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
				    try {
				    	context.startActivity(apkInstallIntent);
				    } catch (ActivityNotFoundException e) {
				    	// 没有能打开该类型文件的应用
				    	e.printStackTrace();
				    }
				}
			}
			// Reached on both the found and the not-found paths, so the cursor is released either
			// way.
			c.close();
		}
	}
}
