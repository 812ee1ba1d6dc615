/*
 * Dialog showing a WebView with a header, back and close buttons and a page progress bar. Every
 * address goes through intercepted first: loadUrl and postUrl, link clicks through
 * shouldOverrideUrlLoading, and page starts through onPageStarted. When the interceptor claims an
 * address, nothing is loaded, and the dialog also hides if closeOnIntercept was set.
 */
package com.dh.loginsdk.webdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.loginsdk.R;

import java.io.UnsupportedEncodingException;

/**
 * 带标题栏的网页对话框；要打开的地址都先交给UrlInterceptor
 */
public class WebDialog extends Dialog {

	private WebView webView;

	private TextView headerTv;

	private ProgressBar progressBar;

	private UrlInterceptor interceptor;

	/** 地址被拦截处理后是否关闭对话框 **/
	private boolean closeOnIntercept;

	/**
	 * Uses the SDK's animated dialog style.
	 */
	public WebDialog(Context context, UrlInterceptor interceptor, boolean closeOnIntercept) {
		this(context, interceptor, R.style.dh_login_CustomDialogAnim, closeOnIntercept);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public WebDialog(Context context, UrlInterceptor interceptor, int style, boolean closeOnIntercept) {
		super(context, style);
		this.interceptor = interceptor;
		this.closeOnIntercept = closeOnIntercept;
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dh_login_dialog_login_webview);
		headerTv = (TextView) findViewById(R.id.header_tv);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new Client());
		findViewById(R.id.img_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the page history first and hides the dialog only when no history is
				// left.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					hideDialog();
				}
			}
		});
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
	}

	public void loadUrl(String url) {
		if (!intercepted(url)) {
			webView.loadUrl(url);
		}
	}

	public void postUrl(String url, RequestParams2 params) {
		if (!intercepted(url)) {
			try {
				// The params become a URL-encoded UTF-8 POST body, e.g. a=1&b=x%2By for b set to
				// "x+y".
				webView.postUrl(url, params.encode().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void hideDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

	public void setHeaderText(int resId) {
		headerTv.setText(resId);
	}

	public void setHeaderText(String text) {
		headerTv.setText(text);
	}

	/**
	 * A null address or a missing interceptor is never intercepted; an address let through by
	 * shouldOverrideUrlLoading is offered again at page start, so intercept may see the same
	 * address twice.
	 */
	private boolean intercepted(String url) {
		if (url != null && interceptor != null && interceptor.intercept(url)) {
			if (closeOnIntercept) {
				hideDialog();
			}
			return true;
		}
		return false;
	}

	final class Client extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return intercepted(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A second check at page start stops a claimed address before the progress bar
			// appears.
			if (intercepted(url)) {
				view.stopLoading();
				return;
			}
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

}
