/*
 * Each request does less than in xUtils' HttpUtils, as the notes below mark.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replaces xUtils' HttpUtils (outside code that cannot be had): sends a request with
 * HttpURLConnection on a worker thread and reports to the RequestCallBack on the main looper:
 * onStart, then onSuccess with the body read as text (charset from Content-Type, else UTF-8) for a
 * 2xx status, else onFailure with an HttpException holding the status code and the status text as
 * msg; when no answer comes (I/O error, timeout) onFailure gets the cause and its message. URLs are
 * opened as given, so JVM proxy settings (http.proxyHost/http.proxyPort) apply.
 */
public class HttpUtils {

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int timeout;

    public HttpUtils() {
        this(15 * 1000);
    }

    /** The timeout (ms) applies to connecting and to each read. */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * This returns nothing, whereas xUtils gives back an HttpHandler through which the request can
     * be cancelled.
     */
    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Runnable report;
                try {
                    final String body = request(method, url, params);
                    report = new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            // onLoading is never called here, so the callback gets no progress
                            // reports.
                            callBack.onSuccess(new ResponseInfo<T>((T) body));
                        }
                    };
                } catch (final HttpException e) {
                    report = new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    };
                }
                main.post(report);
            }
        });
    }

    /**
     * Each call goes to the network, whereas xUtils answers a repeated GET from its response cache
     * for a while.
     */
    private String request(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection connection = null;
        try {
            if (method == HttpMethod.GET && params != null) {
                String query = params.toQueryString();
                if (query.length() > 0) url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                if (params == null) {
                    connection.setFixedLengthStreamingMode(0);
                } else {
                    connection.setRequestProperty("Content-Type", params.getContentType());
                }
                OutputStream out = connection.getOutputStream();
                if (params != null) params.writeBody(out);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                String status = connection.getResponseMessage();
                throw new HttpException(code, status != null ? status : "HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString(charset(connection.getContentType()));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "");
            }
        }
        return "UTF-8";
    }
}
