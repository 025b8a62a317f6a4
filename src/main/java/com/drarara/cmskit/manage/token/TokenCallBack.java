/*
 * Receives a newly obtained token and passes it on.
 */
package com.drarara.cmskit.manage.token;

public interface TokenCallBack {
    void onTokenGeted(String token);
}
