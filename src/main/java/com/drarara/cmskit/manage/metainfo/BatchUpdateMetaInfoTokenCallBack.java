/*
 * Reruns a batch metadata update after a fresh token arrives. The same ids, bucket, header and
 * listener are sent again through the original manager.
 */
package com.drarara.cmskit.manage.metainfo;

import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.token.TokenCallBack;

/**
 * token获取回调，用来在token失效时重新进行操作
 */
public class BatchUpdateMetaInfoTokenCallBack implements TokenCallBack {

    BatchUpdateMetaInfoHttpListener httpListener;

    public BatchUpdateMetaInfoTokenCallBack(BatchUpdateMetaInfoHttpListener batchUpdateMetaInfoHttpListener){
        this.httpListener = batchUpdateMetaInfoHttpListener;
    }

    @Override
    public void onTokenGeted(String token) {
        // This must come before the rerun, because batchUpdateMetaInfoManage reads the admin token
        // from this shared config when it builds the request header.
        YcoreCMSClient.getInstance().getCMSConfig().setCMSToken(token);
        // 重新进行操作
        httpListener.manage.batchUpdateMetaInfoManage(httpListener.objectIds,httpListener.bucket,httpListener.header,httpListener.listener);
    }
}
