/*
 * Repeats a single-object metadata update once a new token is obtained, using the object and
 * listener kept on the HTTP listener.
 */
package com.drarara.cmskit.manage.metainfo;

import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.token.TokenCallBack;

/**
 * token获取回调，用来在token失效时重新进行操作
 */
public class UpdateMetaInfoTokenCallBack implements TokenCallBack {

    UpdateMetaInfoHttpListener httpListener;

    public UpdateMetaInfoTokenCallBack(UpdateMetaInfoHttpListener updateMetaInfoHttpListener){
        this.httpListener = updateMetaInfoHttpListener;
    }

    @Override
    public void onTokenGeted(String token) {
        // The token is stored before the retry because updateMetaInfoManage reads the admin token
        // from this config.
        YcoreCMSClient.getInstance().getCMSConfig().setCMSToken(token);
        // 重新进行操作
        httpListener.manage.updateMetaInfoManage(httpListener.object,httpListener.listener);
    }
}
