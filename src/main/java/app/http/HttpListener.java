/*
 * Callback pair for HttpClient.postWithListener, which invokes exactly one of these methods per
 * request.
 */
package app.http;

/**
 * 请求结果回调，在主线程调用
 */
public interface HttpListener {
    void onResponse(String response);

    void onFailure(String reason);
}
