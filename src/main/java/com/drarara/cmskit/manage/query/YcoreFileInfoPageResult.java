package com.drarara.cmskit.manage.query;

import java.util.List;
import java.util.Map;

/**
 * One page of an index query: the page asked for, the number of hits and this page's records.
 */
public class YcoreFileInfoPageResult {
    public int currentPage;
    public int pageSize;
    /**
     * total counts hits across all pages, while list holds only this page.
     */
    public long total;
    public int totalPage;
    public List<Map<String, Object>> list;
}
