/*
 * Reply holder with public fields and accessors, where code defaults to 0 and message and content
 * to null. content is typed Object, so callers cast or convert it to the shape they expect, such
 * as UploadResultBean.
 */
package com.drarara.cmskit.bean;

/**
 * The server envelope {code, message, content}.
 */
public class ResultBean {
    public int code;
    public String message;
    public Object content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
