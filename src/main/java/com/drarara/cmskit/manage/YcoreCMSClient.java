/*
 * Holds process-wide CMS state (the app context, the CMSConfig and the token-invalid listener) and
 * hands out a manager for each kind of operation. init must run first: it stores the three values,
 * initialises the toast helper and the HTTP tool, and creates the database manager. The init*
 * factories then pass the stored listener to each new manager, and CmsApi reads the stored config.
 */
package com.drarara.cmskit.manage;

import android.content.Context;

import com.drarara.cmskit.db.DBManager;
import com.drarara.cmskit.http.HttpTool;
import com.drarara.cmskit.manage.download.YcoreDownloadManage;
import com.drarara.cmskit.manage.image.YcoreImageProcessManage;
import com.drarara.cmskit.manage.metainfo.YcoreMetaInfoManage;
import com.drarara.cmskit.manage.query.YcoreFileInfoManage;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;
import com.drarara.cmskit.manage.upload.YcoreBreakpointUploadManage;
import com.drarara.cmskit.manage.upload.YcoreCommonUploadManage;
import com.drarara.cmskit.util.DisplayToast;

public class YcoreCMSClient {
    //Application上下文
    public Context mContext;
    //CMS配置类
    public CMSConfig mCMSConfig;
    //TokenInvalid监听
    public OnTokenInvalidListener mOnTokenInvalidListener;

    public static YcoreCMSClient instance;


    /**
     * Created on the first call; every later call returns the same client.
     */
    public static YcoreCMSClient getInstance() {
        if (instance == null) {
            instance = new YcoreCMSClient();
        }
        return instance;
    }

    public Context getContext() {
        // Throws until init has stored a context.
        if (mContext == null) {
            throw new NullPointerException();
        }
        return mContext;
    }

    public CMSConfig getCMSConfig() {
        return mCMSConfig;
    }

    /**
     * 初始化框架
     */
    public void init(Context context, CMSConfig CMSConfig, OnTokenInvalidListener listener) {
        mContext = context;
        mCMSConfig = CMSConfig;
        mOnTokenInvalidListener = listener;
        DisplayToast.getInstance().init(mContext);
        // The HTTP tool receives 120 * 1000, i.e. 120000, alongside the context.
        HttpTool.httpInit(context, 120 * 1000, false);
        // The return value is discarded; the call is kept for the instance it creates.
        DBManager.getInstance();
    }


    /**
     * Each call builds a new manager, so a listener set by a later init reaches only managers
     * created after it.
     */
    public YcoreBreakpointUploadManage initBreakpointUploadManage() {
        return new YcoreBreakpointUploadManage(mOnTokenInvalidListener);
    }

    public YcoreCommonUploadManage initCommonUploadManage() {
        return new YcoreCommonUploadManage(mOnTokenInvalidListener);
    }

    public YcoreDownloadManage initDownloadManage() {
        return new YcoreDownloadManage(mOnTokenInvalidListener);
    }

    public YcoreFileInfoManage initFileInfoManage() {
        return new YcoreFileInfoManage(mOnTokenInvalidListener);
    }

    public YcoreImageProcessManage initImageProcessManage() {
        return new YcoreImageProcessManage(mOnTokenInvalidListener);
    }

    public YcoreMetaInfoManage initMetaInfoManage() {
        return new YcoreMetaInfoManage(mOnTokenInvalidListener);
    }
}
