/*
 * A callback with one method, which receives the error code of a failed request.
 */
package com.drarara.cmskit.listener;

/**
 * 请求回调基础类
 */
public interface BaseListener {
    void onRequestFailed(String errorCode);
}
