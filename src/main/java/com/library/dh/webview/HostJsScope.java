package com.library.dh.webview;

/**
 * 网页可调用的本地方法的基类. 子类中第一个参数为 WebView 的 public static 方法,
 * 经 {@link InjectedChromeClient} 注入后可在网页中以同名方法调用, 网页的参数依次跟在 WebView 之后
 */
public class HostJsScope {
}
