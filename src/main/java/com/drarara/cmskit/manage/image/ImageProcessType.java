/*
 * Lists the kinds of image operation, each pairing a numeric code with a URL parameter name; the
 * chosen type is passed to CmsApi.getImageProcessUrl when a request is built.
 */
package com.drarara.cmskit.manage.image;

public enum  ImageProcessType {
    BASE_INFO(0x00000000,"imageInfo"),
    EXIF_INFO(0x00000001,"exif"),
    BASE_PROCESS(0x00000002,"imageView"),
    ADVANCED_PROCESS(0x00000003,"imageMogr"),
    SLIM_PROCESS(0x00000004,"imageslim"),
    ROUND_PROCESS(0x00000005,"roundPic"),
    WATER_MARK_PROCESS(0x00000006,"watermark");
    public int type;
    public String  urlParam;

    ImageProcessType(int type, String urlParam) {
        this.type = type;
        this.urlParam = urlParam;
    }

    public int getType() {
        return type;
    }

    public String getUrlParam() {
        return urlParam;
    }

    /**
     * The setters change the shared enum constant, so every later use of that type sees the new
     * value.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }
}
