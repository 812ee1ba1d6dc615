package com.lidroid.xutils.http.client;

/**
 * Replaces xUtils' request class (outside code that cannot be had); only its method enum is used.
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
