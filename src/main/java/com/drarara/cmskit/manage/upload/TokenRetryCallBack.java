/*
 * Resumes an upload after a token refresh. It stores the new token in the global CMS config, then
 * calls the manager's uploadObject again with the same object and listener, and that call reads
 * the stored token.
 */
package com.drarara.cmskit.manage.upload;

import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.token.TokenCallBack;

public class TokenRetryCallBack implements TokenCallBack {

    public final CommonUploadResultListener resultListener;

    public TokenRetryCallBack(CommonUploadResultListener commonUploadResultListener) {
        resultListener = commonUploadResultListener;
    }

    @Override
    public void onTokenGeted(String token) {
        YcoreCMSClient.getInstance().getCMSConfig().setCMSToken(token);
        resultListener.manager.uploadObject(resultListener.cmsObject,resultListener.listener);
    }
}
