// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: an http request that failed. The code only
// tests for it (instanceof); nothing here raises it.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
