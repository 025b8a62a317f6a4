/*
 * A callback with one method, stopTask, which stops or pauses a task.
 */
package com.drarara.cmskit.listener;

public interface TaskListener {

    /** 停止、暂停任务 */
    void stopTask();
}
