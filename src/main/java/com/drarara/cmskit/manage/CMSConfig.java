/*
 * Holds the token and server endpoint given to YcoreCMSClient.init; CmsApi reads the endpoint as
 * the base of every URL it builds.
 */
package com.drarara.cmskit.manage;

/**
 * des:CMS配置类
 */
public class CMSConfig {
    public String mCMSToken;
    public String mEndPoint;

    public String getCMSToken() {
        return mCMSToken;
    }

    public String getEndPoint() {
        return mEndPoint;
    }

    public void setCMSToken(String CMSToken) {
        mCMSToken = CMSToken;
    }

    public void setEndPoint(String endPoint) {
        mEndPoint = endPoint;
    }
}
