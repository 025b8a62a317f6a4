/*
 * Reruns a file-info query after a fresh token arrives. The token is saved to the shared CMS
 * config, which getFileInfo reads for its header, and then the same query and listener are
 * resubmitted.
 */
package com.drarara.cmskit.manage.query;

import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.token.TokenCallBack;

/**
 * token获取回调，用来在token失效时重新进行操作
 */
public class FileInfoTokenCallBack implements TokenCallBack {

    FileInfoHttpListener httpListener;

    public FileInfoTokenCallBack(FileInfoHttpListener httpListener){
        this.httpListener = httpListener;
    }

    @Override
    public void onTokenGeted(String token) {
        YcoreCMSClient.getInstance().getCMSConfig().setCMSToken(token);
        // 重新进行操作
        httpListener.manage.getFileInfo(httpListener.info,httpListener.listener);
    }
}
