/*
 * Catalogues each client API call as an enum constant that bundles an endpoint url,
 * progress-dialog text, success and failure messages, a numeric code, network-failure text and a
 * short description. Every constant starts with the same "url" value. setUrl is the only setter,
 * so a constant has a distinct endpoint only after it has been assigned one. All fields are public
 * and non-final.
 */
package com.drarara.cmskit.type;

public enum APIType {

    LOGIN("url", "登录中", "", "登录失败,请重试", 5, "网络异常", "登录失败"),
    CONFIG("url", "获取配置中", "", "配置获取失败，联系管理员 ", 6, "网络异常", "获取配置"),
    UPDATE("url", "", "", "", 7, "网络异常", "检测更新"),
    DOWNLOAD("url", "", "", "", 8, "网络异常", "下载更新包"),
    TIPS("url", "获取话术中", "", "话术获取失败，可继续录制", 9, "网络异常", "获取话术"),

    WAIT_NUMBER("url", "", "", "", 16, "网络异常", "获取驳回单数据"),
    TRANSACTION("url", "", "", "获取失败，请重新获取", 17, "网络异常", "获取已上传业务单"),

    CHANGE_PASSWORD("url", "确认中", "", "修改密码失败，请重试", 18, "网络异常", "修改登录密码"),
    REGISTER("url", "注册中", "注册成功，请登录", "注册失败，请重试", 19, "网络异常", "注册用户信息"),
    /**
     * LOG_INFO uses Integer.MAX_VALUE as its code, which puts it above every other code here (5 to
     * 19), and it has empty text in every message field.
     */
    LOG_INFO("url", "", "", "", Integer.MAX_VALUE, "", "");


    public String url;

    public String dialogMessage;

    /**
     * 成功提示
     */
    public String success;

    /**
     * 失败提示
     */
    public String error;

    /**
     * code
     */
    public int code;

    /**
     * 网络异常
     */
    public String networkError;

    /**
     * 描述
     */
    public String desc;

    APIType(String url, String dialogMessage, String success, String error, int code, String networkError, String desc) {
        this.url = url;
        this.dialogMessage = dialogMessage;
        this.success = success;
        this.error = error;
        this.code = code;
        this.networkError = networkError;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public String getError() {
        return error;
    }

    public String getNetworkError() {
        return networkError;
    }

    public String getSuccess() {
        return success;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Writes to the shared enum constant, so the new url is seen by every user of that constant
     * for the rest of the process.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
