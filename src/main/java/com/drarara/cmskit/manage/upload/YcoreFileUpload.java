/*
 * Beyond the inherited fields it carries only a local path, stored as given, with no check that
 * the file exists.
 */
package com.drarara.cmskit.manage.upload;

import com.drarara.cmskit.manage.YcoreCMSObject;

/**
 * A local file to upload.
 */
public class YcoreFileUpload extends YcoreCMSObject {
    //本地文件路径
    public String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
