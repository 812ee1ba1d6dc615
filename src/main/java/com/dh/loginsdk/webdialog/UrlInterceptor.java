/*
 * Hook that WebDialog consults for every address before loading it.
 */
package com.dh.loginsdk.webdialog;

/**
 * 网页要打开的地址先交给它；返回true表示已处理，不再加载
 */
public interface UrlInterceptor {

	boolean intercept(String url);

}
