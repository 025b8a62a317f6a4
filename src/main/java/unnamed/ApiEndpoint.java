/*
 * Builds the server URL for each interface from a base address read at call time, followed by the
 * constant's name.
 */
package unnamed;

/**
 * The app server's interfaces. Each URL is the base address (system property {@code app.server.url},
 * default {@code http://127.0.0.1:18080/}) followed by the constant's name.
 */
public enum ApiEndpoint {
    INTF_LOGIN,
    INTF_UAA_LOGIN,
    INTF_MOCKLOGIN,
    INTF_CHECKVERSION,
    INTF_GETALLUSERINFO,
    INTF_LOGIN_MESSAGE,
    INTF_GETRIGISTVERIFICATION,
    INTF_GETCHANNEL,
    INTF_GETORG,
    INTF_REGIST,
    INTF_UAA_REGISTER,
    INTF_GETBANKLIST,
    INTF_GETMANAGERLIST,
    INTF_GETUNBINDVERIFICATION,
    INTF_CHENGEPHONENO,
    INTF_GETRISKTYPE,
    INTF_UPDATE_BUSINUM,
    INTF_GETWORDLIST_GS,
    INTF_GETPAPERSLIST,
    INTF_GETALLDATA,
    INTF_GETONEMESSAGE,
    INTF_GETMESSAGE,
    INTF_GETCONTSSTATE,
    INTF_UPDATEUSERINFO,
    INTF_UPDATEHEADIMG,
    INTF_FEEDBACK,
    INTF_BUG_UPLOAD,
    INTF_COMMITALLDATA4COS,
    INTF_GETALLFINISHORDERINFO,
    INTF_GETSIGN_NEW,
    INTF_GETSERVERTIME,
    INTF_FORGET_PASSWORD,
    INTF_CHANGE_PASSWORD,
    INTF_GETDOWNURL,
    INTF_GETWORDSTOOL;

    public static String baseUrl() {
        // The property is read on every call, so changing it affects the next URL built.
        String base = System.getProperty("app.server.url", "http://127.0.0.1:18080/");
        // Adds a missing trailing slash so the name always follows one.
        return base.endsWith("/") ? base : base + "/";
    }

    @Override
    public String toString() {
        // The constant name is the path, so renaming a constant changes its URL;
        // ChangePasswordActivity, for one, passes this string to HttpRequest.setUrl.
        return baseUrl() + name();
    }
}
