package com.drarara.cmskit.manage.query;

import com.drarara.cmskit.manage.YcoreCMSObject;

/**
 * A page of an index query; the bucket names the index.
 */
public class YcoreFileInfo extends YcoreCMSObject {
    /**
     * Pages count from 1. The defaults ask for the first ten records.
     */
    public int currentPage = 1;
    public int pageSize = 10;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }
}
