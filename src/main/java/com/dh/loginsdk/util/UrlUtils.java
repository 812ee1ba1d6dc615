/*
 * Splits a URL string into its part before '?' or '#' and its decoded query parameters.
 */
package com.dh.loginsdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

	/**
	 * 去掉查询参数（和#后面的部分）的地址
	 */
	public static String getBaseUrl(String url) {
		if (url == null) {
			return null;
		}
		int end = url.length();
		int queryStart = url.indexOf('?');
		int hashStart = url.indexOf('#');
		if (queryStart >= 0) {
			end = queryStart;
		}
		// Whichever of '?' or '#' comes first ends the base, e.g. "p?x=1#f" and "p#f?x" both give
		// "p".
		if (hashStart >= 0 && hashStart < end) {
			end = hashStart;
		}
		return url.substring(0, end);
	}

	/**
	 * 地址里的查询参数，已解码
	 */
	public static Map<String, String> getUrlParams(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null || url.indexOf('?') < 0) {
			return map;
		}
		String query = url.substring(url.indexOf('?') + 1);
		if (query.indexOf('#') >= 0) {
			query = query.substring(0, query.indexOf('#'));
		}
		// Empty pairs are skipped, a key without '=' maps to "", and a repeated key keeps its last
		// value, e.g. "?a=1&&b&a=2" gives a=2 and b="".
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				map.put(key, value);
			}
		}
		return map;
	}

}
