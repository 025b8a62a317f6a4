/*
 * A download request object: the CMS object fields inherited from YcoreCMSObject plus the local
 * folder and file name that YcoreDownloadManage copies into its DownloadBean.
 */
package com.drarara.cmskit.manage.download;

import com.drarara.cmskit.manage.YcoreCMSObject;

public class YcoreFileDownload extends YcoreCMSObject
{
    /**
     * The name given to the saved file; both fields are public and also reachable through the
     * accessors.
     */
    public String fileName;
    // 文件保存地址
    public String fileFolderPath;

    @Override
    public String toString() {
        return "YcoreFileDownload{" +
                "fileName='" + fileName + '\'' +
                ", fileFolderPath='" + fileFolderPath + '\'' +
                '}';
    }

    public String getFileFolderPath() {
        return fileFolderPath;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileFolderPath(String fileFolderPath) {
        this.fileFolderPath = fileFolderPath;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
}
