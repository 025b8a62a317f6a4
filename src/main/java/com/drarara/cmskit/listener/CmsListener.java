package com.drarara.cmskit.listener;

/**
 * Receivers get the TaskListener of the task being stopped.
 */
public interface CmsListener {
    /** HttpTool 通知TaskTool 停止时调用该接口 */
    void onStopTask(TaskListener taskListener);
}
