package com.drarara.cmskit.manage;

/**
 * A Throwable that keeps its code, message and wrapped Exception in its own fields instead of
 * passing them to the Throwable constructor; getMessage returns the field.
 */
public class YcoreError extends Throwable{
    public int Code;
    public String message;//错误信息
    public Exception mException;//异常

    /**
     * e may be null; it is stored as given and never set as the Throwable's cause, so getCause
     * does not return it.
     */
    public YcoreError(int code, String message, Exception e) {
        this.Code = code;
        this.message = message;
        this.mException = e;
    }

    public int getCode() {
        return Code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        Code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    @Override
    public String toString() {
        return "YcoreError{" +
                "Code=" + Code +
                ", message='" + message + '\'' +
                ", mException=" + mException +
                '}';
    }
}
