package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Replaces xUtils' request callback (outside code that cannot be had). HttpUtils calls every method
 * on the main looper: onStart first, then onSuccess with the body of a 2xx answer, or onFailure
 * with the status code (error answers) or the cause (no answer).
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
