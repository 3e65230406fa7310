/*
 * Callback pair: onSuccess gets the parsed object; onFailure gets the status code, message and
 * cause.
 */
package com.fennovel.app.protocol;

/**
 * 请求结果回调：成功时得到解析后的对象，失败时得到状态码和原因
 */
public abstract class ObjectHttpResponseHandler<T> {

    public abstract void onSuccess(T obj);

    public abstract void onFailure(int statusCode, String message, Throwable error);
}
