/*
 * Tracks merge progress as waiting, success or failure, each with display text and a status
 * number.
 */
package com.drarara.cmskit.type;

public enum MergeType {

    /**
     * 等待
     */
    WAITING("等待", 1),

    /**
     * 成功
     */
    SUCCESS("成功", 2),

    /**
     * 失败
     */
    FAILED("失败", 3);

    public String value;

    public int status;

    MergeType(String value, int status) {
        this.value = value;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares against name(), such as "SUCCESS", and not against the value text. A null or
     * unknown name returns FAILED.
     */
    public static MergeType byValueToObj(String name) {
        for (MergeType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return FAILED;
    }
}
