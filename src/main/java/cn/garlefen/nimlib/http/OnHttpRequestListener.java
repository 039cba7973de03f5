/*
 * Outcome callback for one request: an error code and message on failure, or the parsed object on
 * success.
 */
package cn.garlefen.nimlib.http;

/**
 * 请求结果，在主线程回调
 */
public interface OnHttpRequestListener<T> {
    void onFailure(int errCode, String msg);

    void onSuccess(T obj);
}
