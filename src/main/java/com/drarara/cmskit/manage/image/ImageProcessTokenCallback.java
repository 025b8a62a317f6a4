/*
 * Reruns an image processing request after a token refresh. The new token is saved in the shared
 * client config first, because imageProcess reads the token from there for its admin header.
 */
package com.drarara.cmskit.manage.image;

import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.token.TokenCallBack;

public class ImageProcessTokenCallback implements TokenCallBack {

    public final ImageProcessResponseListener responseListener;

    public ImageProcessTokenCallback(ImageProcessResponseListener imageProcessResponseListener) {
        this.responseListener = imageProcessResponseListener;
    }

    @Override
    public void onTokenGeted(String token) {
        YcoreCMSClient.getInstance().getCMSConfig().setCMSToken(token);
        responseListener.imageProcessManage.imageProcess(responseListener.image,responseListener.type,responseListener.listener);
    }
}
