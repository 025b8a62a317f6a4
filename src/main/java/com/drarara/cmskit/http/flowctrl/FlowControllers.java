/*
 * Gives each of the three constants its own FlowControllerImpl, built in the enum constructor, and
 * forwards every FlowController call to it, so each constant keeps a separate limit and rate.
 */
package com.drarara.cmskit.http.flowctrl;

public enum FlowControllers implements FlowController {

    /**RBU分批上传的Flow*/
    RBU_UPLOAD,
    /**简单的文件上传的Flow*/
    SIMPLE_UPLOAD,

    OBJECT_SYNC;

    public FlowController impl;

    FlowControllers() {
        impl = new FlowControllerImpl();
    }

    public void alloc(long byteCount) {
        impl.alloc(byteCount);
    }

    public long getCurrentKBps() {
        return impl.getCurrentKBps();
    }

    public long getLimitedKBps() {
        return impl.getLimitedKBps();
    }

    public void setLimitedKBps(long limitedKBps) {
        impl.setLimitedKBps(limitedKBps);
    }


}
