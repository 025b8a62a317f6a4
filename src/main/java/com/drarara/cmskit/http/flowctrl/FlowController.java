package com.drarara.cmskit.http.flowctrl;

/**
 * 流量控制器
 */
public interface FlowController {
    /**
     * 设置流量控制的数据包大小
     */
    void alloc(long byteCount);

    /**
     * 获取当前流量KB/s
     */
    long getCurrentKBps();

    /**
     * 获取设置的流量大小
     */
    long getLimitedKBps();

    /**
     * 设置流量大小
     */
    void setLimitedKBps(long limitedKBps);

}
