/*
 * File helpers reached through a lazily built shared instance. They pick a cache directory, map a
 * file name's extension to a MIME type using a small built-in table with the platform MimeTypeMap
 * as fallback, and clear one url from an xUtils bitmap cache. Results that may be missing come
 * back as Guava Optional.
 */
package com.library.dh.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.common.base.Optional;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileUtils {

	private static FileUtils INSTANCE = null;

	// 常用扩展名的MIME类型, 其余查系统的表
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		MIME_TYPES.put("apk", "application/vnd.android.package-archive");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("zip", "application/zip");
		MIME_TYPES.put("pdf", "application/pdf");
	}

	public static FileUtils getInstance() {
		if (INSTANCE == null)
			INSTANCE = new FileUtils();
		return INSTANCE;
	}

	/**
	 * 缓存目录: 外部存储已挂载时用外部缓存目录, 否则用内部缓存目录
	 */
	public Optional<String> getDiskCacheDir(Context context) {
		File dir = null;
		// getExternalCacheDir can return null even when storage is mounted; that case falls
		// through to the internal cache dir below.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir == null ? Optional.<String>absent() : Optional.of(dir.getPath());
	}

	/**
	 * 按扩展名取文件的MIME类型
	 */
	public Optional<String> getMIMEType(String fileName) {
		if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf('.') < 0) {
			return Optional.absent();
		}
		// The extension is the text after the last dot, lower-cased with Locale.US so the lookup
		// ignores case: "Photo.JPG" gives "jpg" and then "image/jpeg".
		String end = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = MIME_TYPES.get(end);
		// Extensions missing from the table go to MimeTypeMap; when both have no entry,
		// fromNullable yields absent.
		if (type == null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		}
		return Optional.fromNullable(type);
	}

	/**
	 * 清除某个地址的图片缓存
	 */
	public void clearCache(com.lidroid.xutils.BitmapUtils bitmapUtils, String url) {
		if (bitmapUtils != null && !TextUtils.isEmpty(url)) {
			bitmapUtils.clearCache(url);
		}
	}
}
