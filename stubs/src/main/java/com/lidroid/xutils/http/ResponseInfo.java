package com.lidroid.xutils.http;

/**
 * Replaces xUtils' response holder (outside code that cannot be had): the body HttpUtils read.
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
