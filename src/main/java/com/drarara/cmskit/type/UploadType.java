/*
 * Describes each upload state of an item with a label, a status number, a hint, button text and an
 * Android color resource id for the button. UploadTypeConverter persists these states by constant
 * name. getTypeNames gives the same name strings for a list of states.
 */
package com.drarara.cmskit.type;

import com.drarara.cmskit.R;

import java.util.ArrayList;
import java.util.List;

public enum UploadType {

    /**
     * 上传中
     */
    UPLOAD("正在上传", 1, "正在上传", "正在上传", R.color.color_99ABCE),

    /**
     * 等待上传
     */
    WAITE("等待上传", 2, "等待上传", "重传", R.color.transaction_operate_upload),

    /**
     * 上传失败
     */
    UPLOAD_FAILED("上传失败", 3, "上传失败", "重传", R.color.transaction_operate_upload),

    /**
     * 已上传
     */
    UPLOADED("已上传", 4, "", "完成上传", R.color.color_55b261),

    /**
     * 未上传
     */
    NOT_UPLOADED("未上传", 5, "", "上传", R.color.transaction_operate_upload);

    /**
     * 描述
     */
    public String value;

    /**
     * 状态码
     */
    public int status;
    /**
     * 文本信息
     */
    public String text;
    /**
     * 提示信息
     */
    public String hint;
    /**
     * 按钮颜色
     */
    public int backgroundColor;

    /**
     * The parameter order is hint then text, unlike the field order. WAITE, for example, gets hint
     * "等待上传" and button text "重传".
     */
    UploadType(String value, int status, String hint, String text, int backgroundColor) {
        this.value = value;
        this.status = status;
        this.text = text;
        this.hint = hint;
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getHint() {
        return hint;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changes the hint on the shared constant for every user of it.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Keeps input order and duplicates. An empty list gives an empty list, and a null list throws
     * NullPointerException. The names match the strings UploadTypeConverter writes.
     */
    public static List<String> getTypeNames(List<UploadType> types) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            list.add(types.get(i).name());
        }
        return list;
    }

}
