/*
 * Six string fields of one log entry. Each field is public and has a setter but no getter, so
 * fastjson reads the public fields directly, and any field left unset stays null.
 */
package com.drarara.cmskit.bean;

/**
 * The log record sent to the log server, serialised by fastjson.
 */
public class AppLogBean {
    public String appVersion;
    public String company;
    public String messages;
    public String date;
    public String phoneType;
    public String clientType;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
