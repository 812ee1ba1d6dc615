package com.lidroid.xutils.exception;

/**
 * Replaces xUtils' HTTP exception (outside code that cannot be had): what HttpUtils hands to
 * RequestCallBack.onFailure. The code is the HTTP status for an error answer, 0 when no answer came.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
