/*
 * Ordered form parameters encoded as UTF-8 URL text; the LinkedHashMap keeps insertion order.
 */
package com.dh.loginsdk.webdialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams2 {

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null) {
			// A null key is dropped and a null value stored as "", so encode never meets null; a
			// repeated key replaces the value but keeps its first position.
			params.put(key, value == null ? "" : value);
		}
	}

	/**
	 * 编码成 a=1&b=2 形式
	 */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

}
