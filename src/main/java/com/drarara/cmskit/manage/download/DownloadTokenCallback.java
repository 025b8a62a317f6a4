/*
 * Replays a download after a token refresh, reusing the manager, object and listener held by the
 * DownloadResponseListener that created it.
 */
package com.drarara.cmskit.manage.download;

import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.token.TokenCallBack;

public class DownloadTokenCallback implements TokenCallBack {


    public final DownloadResponseListener responseListener;

    public DownloadTokenCallback(DownloadResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onTokenGeted(String token) {
        // This must come before the replay, because download() reads the token from this config
        // when it builds the request.
        YcoreCMSClient.getInstance().getCMSConfig().setCMSToken(token);
        responseListener.downloadManage.download(responseListener.download,responseListener.listener);
    }

}
