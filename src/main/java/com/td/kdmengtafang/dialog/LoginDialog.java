/*
 * Offers two login paths in one dialog. One button hands off to the listener's SDK login and
 * closes the dialog. The other swaps the button list for an embedded WebView that loads a fixed
 * login page. That page reports back through the static bdLogin methods in LoginHostJsScope. Those
 * methods build a LoginReturn from uid and username, pass it to the listener together with
 * menuView and dismiss the dialog. Because the scope methods are static, they reach the dialog
 * through the static mInstance that init sets.
 */
package com.td.kdmengtafang.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dh.loginsdk.entities.LoginReturn;
import com.library.dh.webview.HostJsScope;
import com.library.dh.webview.InjectedChromeClient;
import com.td.kdmengtafang.R;

public class LoginDialog extends Dialog implements View.OnClickListener {

    /**
     * The page loaded into the WebView when the web login button is pressed.
     */
    private final String URL_BAIDU = "https://td.example/act/bd_login/applogin.html";

    private ImageView mBackBtn;

    private LinearLayout mBtnsLl;

    private FrameLayout mWebViewFl;

    private WebView mBaiduWebView;

    private ProgressBar mProgressBar;

    /**
     * The dialog whose init ran most recently; LoginHostJsScope acts on this one, so building a
     * second dialog redirects page callbacks to the newer dialog.
     */
    private static LoginDialog mInstance;

    /**
     * Passed unchanged as parentView to both listener callbacks; it is null unless setMenuView was
     * called.
     */
    private View menuView;

    private OnLoginDialogListener listener;

    public LoginDialog(Context context, int theme) {
        super(context, R.style.style_custom_dialog);
        init();
    }

    public LoginDialog(Context context, boolean cancelable,
                       DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public LoginDialog(Context context) {
        this(context, 0);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Set before anything else so the static JS scope can reach this dialog as soon as the
        // page loads.
        mInstance = this;
        setContentView(R.layout.dialog_login_mian);

        mBackBtn = (ImageView) findViewById(R.id.login_header_back_imv);
        mBtnsLl = (LinearLayout) findViewById(R.id.ll_login_btns);
        mBaiduWebView = (WebView) findViewById(R.id.webview);
        mWebViewFl = (FrameLayout) findViewById(R.id.fl_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);

        // The button list is the starting view, so there is nothing to go back to yet.
        mBackBtn.setVisibility(View.GONE);

        WebSettings setting = mBaiduWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("UTF-8");
        // The client is given the name HostApp and LoginHostJsScope; the bdLogin methods in that
        // class are how the page gets back into this dialog.
        mBaiduWebView.setWebChromeClient(new CustomChromeClient("HostApp", LoginHostJsScope.class));


        mBackBtn.setOnClickListener(this);
        findViewById(R.id.login_header_close_imv).setOnClickListener(this);
        findViewById(R.id.btn_login_dianhun).setOnClickListener(this);
        findViewById(R.id.btn_login_baidu).setOnClickListener(this);
    }

    public void setMenuView(View menuView) {
        this.menuView = menuView;
    }

    @Override
    public void show() {
        // performClick runs the back branch of onClick even while the button is hidden, so every
        // show starts from the button list instead of a previously opened page.
        mBackBtn.performClick();
        super.show();
    }

    public void setOnLoginDialogListener(OnLoginDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.login_header_back_imv:
                mBackBtn.setVisibility(View.GONE);
                mBtnsLl.setVisibility(View.VISIBLE);
                mWebViewFl.setVisibility(View.GONE);
                break;
            case R.id.login_header_close_imv:
                dismiss();
                break;
            case R.id.btn_login_dianhun:
                // The listener is notified before the dialog closes.
                if (listener != null) {
                    listener.onDHLoginSDKClick(menuView);
                }
                dismiss();
                break;
            case R.id.btn_login_baidu:
                mBackBtn.setVisibility(View.VISIBLE);
                mBtnsLl.setVisibility(View.GONE);
                mWebViewFl.setVisibility(View.VISIBLE);
                // Loaded again on every press, so the page restarts from its beginning.
                mBaiduWebView.loadUrl(URL_BAIDU);
                break;
        }
    }

    /**
     * onDHLoginSDKClick fires from the SDK button; onBaiduLoginWebClick fires when the web page
     * reports a login through bdLogin.
     */
    public interface OnLoginDialogListener {
        void onDHLoginSDKClick(View parentView);

        void onBaiduLoginWebClick(LoginReturn loginResult, View parentView);
    }

    private class CustomChromeClient extends InjectedChromeClient {
        public CustomChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress 0 shows the spinner and 100 hides it; values in between leave it as it is.
            if (newProgress == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private static class LoginHostJsScope extends HostJsScope {

        /**
         * Lets the page pass a numeric uid; for example 12345 becomes "12345" before the shared
         * path runs.
         */
        public static void bdLogin(WebView webView, int uid, String username) {
            bdLogin(webView, String.valueOf(uid), username);
        }

        public static void bdLogin(WebView webView, String uid, String username) {

            LoginReturn loginResult = new LoginReturn();
            loginResult.setUid(uid);
            loginResult.setUsername(username);
            // The page supplies only uid and username, so no token is set.
            loginResult.setToken(null);

            // Uses the listener and menuView of the most recently built dialog.
            if (mInstance.listener != null) {
                mInstance.listener.onBaiduLoginWebClick(loginResult, mInstance.menuView);
            }

            // Closes the dialog whether or not a listener was set.
            mInstance.dismiss();
        }
    }
}
