package com.drarara.cmskit.manage.image;

import com.drarara.cmskit.manage.YcoreCMSObject;

/**
 * A stored image and the processing options appended to its URL.
 */
public class YcoreImage extends YcoreCMSObject {
    //处理参数
    public String options = "";

    /**
     * Empty by default; null only if a caller assigns null to the field.
     */
    public String getOptions() {
        return options;
    }
}
