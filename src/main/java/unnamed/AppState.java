/*
 * Keeps process-wide static fields for the logged-in user, login tokens, the current policy and
 * recordings, and shared caches. Callers read and write them directly, with no locking;
 * EditMyInfoActivity, for one, replaces store through setUserRecord after a profile update.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's shared state for the current login and the policy being worked on. */
public class AppState {
    public static Object user;
    /**
     * String fields start empty instead of null, so they can be compared without a null check.
     */
    public static String userId = "";
    public static String userCode = "";
    public static String operator = "";
    public static String role = "";
    public static String channelType = "";
    public static HashMap<String, String> comCodes = new HashMap<>();
    public static UserInfo2 store;

    public static String accessToken = "";
    public static int expiresIn;
    public static String refreshToken = "";
    public static String tokenTime = "";
    public static String versionRecId = "";
    public static String ticket = "";
    public static String ehomeId = "";
    public static String ehomeCode = "";

    public static String contId = "";
    public static String contNo = "";
    public static String scanType = "";
    public static String appntNo = "";
    public static String insuredNo = "";
    public static String policyNo = "";
    public static String policyCode = "";
    public static String docCode = "";
    public static String exterInnerNo = "";
    public static String businessNums = "";
    public static String vipContext = "";
    public static String sign = "";
    public static String recordName = "";
    public static String recordPath = "";
    public static String recordTime = "";
    public static List<MessageItem> itemList = new ArrayList<>();

    /**
     * Null until setDiskCache assigns it.
     */
    public static DiskLruCache diskCache;
    public static Map<String, Fragment> fragments = new HashMap<>();
    public static Map<String, UploadSession> uploadSessions = new HashMap<>();

    public static void setUserRecord(UserInfo2 record) {
        store = record;
    }

    public static void setDiskCache(DiskLruCache cache) {
        diskCache = cache;
    }
}
