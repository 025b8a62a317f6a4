/*
 * Holds one CMS token string in a public field, with a getter and setter.
 */
package com.drarara.cmskit.manage.token;

public class CMSToken {
    public String cmsToken;

    public String getCmsToken() {
        return cmsToken;
    }

    public void setCmsToken(String cmsToken) {
        this.cmsToken = cmsToken;
    }
}
