/*
 * Callback for getting a new token once the old one is invalid.
 */
package com.drarara.cmskit.manage.token;

public interface OnTokenInvalidListener {

    /**
     * token失效后回调
     * 获取token后调用callBack.onTokenGeted(token)方法把token传递给上传sdk
     */
    void onTokenInvalidListener(TokenCallBack callBack);

}
