/*
 * Callbacks for image requests: raw processed bytes, a string map for info and exif queries, or an
 * error.
 */
package com.drarara.cmskit.manage.image;

import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;

import java.util.Map;

public interface OnImageProcessListener
{
    void onImageProcessSuccess(YcoreCMSObject object,byte[] bytes);
    void onImageInfoSuccess(YcoreCMSObject object, Map<String, String> map);
    void onError(YcoreCMSObject object, YcoreError e);
}
