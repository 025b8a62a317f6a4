package com.drarara.cmskit.manage.upload;

import com.drarara.cmskit.manage.YcoreCMSObject;

/**
 * An in-memory object to upload; it is sent in its serialised form.
 */
public class YcoreObjectUpload extends YcoreCMSObject {
    /**
     * Sent in serialised form. ObjectUtils.toByteArray turns an unserialisable object into an
     * empty array.
     */
    public Object object;

    public Object getObject() {
        return object;
    }
}
