/*
 * Validates a JSON API response by mapping it onto ResultBean and checking its code. A success
 * code returns true; a token-timeout code passes the TokenCallBack to the token-invalid listener
 * and returns false; every other outcome throws YcoreError. The two overloads differ in taking a
 * NoHttp Response or the JSONObject directly.
 */
package com.drarara.cmskit.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.rest.Response;
import com.drarara.cmskit.bean.ResultBean;
import com.drarara.cmskit.exception.YcException;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;
import com.drarara.cmskit.manage.token.TokenCallBack;
import com.drarara.cmskit.type.HttpCodeType;

public class ResponseChecker {
    public static boolean responseCodeCheck(Response<JSONObject> response, OnTokenInvalidListener onTokenInvalidListener, TokenCallBack tokenCallBack, int errCode) throws YcoreError {
        JSONObject responseJson = response.get();
        if (responseJson == null) {
            // A missing body is reported with the caller-supplied errCode, not a server code.
            throw new YcoreError(errCode, "response is null",
                    new YcException("response is null"));
        }
        ResultBean result;
        try {
            // Round-tripping through a JSON string turns the generic object into the typed
            // ResultBean; malformed content becomes a YcoreError with errCode.
            result = JSON.parseObject(responseJson.toJSONString(), ResultBean.class);
        } catch (JSONException responseEx) {
            throw new YcoreError(errCode, "response error",
                    responseEx);
        }

        if (result == null) {
            throw new YcoreError(errCode, "response is null", new Exception());
        }
        // The token-timeout code is checked before success; the listener receives tokenCallBack,
        // and the false result tells the caller the response was not a success.
        if (result.getCode() == HttpCodeType.TOKEN_TIMEOUT.getCode()) {
            onTokenInvalidListener.onTokenInvalidListener(tokenCallBack);
            return false;
        }
        if (result.getCode() != HttpCodeType.SUCCESS.getCode()) {
            // Server errors keep the server's own code and message instead of errCode; e.g. code
            // 500 is thrown as 500.
            throw new YcoreError(result.getCode(), result.getMessage(), new Exception());

        }
        return true;
    }

    public static boolean responseCodeCheck(JSONObject responseJson, OnTokenInvalidListener onTokenInvalidListener, TokenCallBack tokenCallBack, int errCode) throws YcoreError {
        // Same checks as the Response overload, for callers that already hold the parsed body.
        if (responseJson == null) {
            throw new YcoreError(errCode, "response is null",
                    new Exception());
        }
        ResultBean result;
        try {
            result = JSON.parseObject(responseJson.toJSONString(), ResultBean.class);
        } catch (JSONException responseEx) {
            throw new YcoreError(errCode, "response error",
                    responseEx);
        }

        if (result == null) {
            throw new YcoreError(errCode, "response is null", new Exception());
        }
        if (result.getCode() == HttpCodeType.TOKEN_TIMEOUT.getCode()) {
            onTokenInvalidListener.onTokenInvalidListener(tokenCallBack);
            return false;
        }
        if (result.getCode() != HttpCodeType.SUCCESS.getCode()) {
            throw new YcoreError(result.getCode(), result.getMessage(), new Exception());

        }
        return true;
    }
}
