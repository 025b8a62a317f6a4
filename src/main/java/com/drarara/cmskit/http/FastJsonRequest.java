/*
 * Defines a NoHttp request whose response body is decoded to text and parsed into a fastjson
 * JSONObject; the constructor asks for JSON and applies the HTTPS verifier before the request is
 * queued.
 */
package com.drarara.cmskit.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class FastJsonRequest extends RestRequest<JSONObject> {

    /**
     * <p>String we get, we are converted to the fastjson object.</p>
     */
    public FastJsonRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
        this.setAccept("application/json");
        SSLContextUtil.httpsVerifier(this);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public JSONObject parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        String result = StringRequest.parseResponseString(responseHeaders, responseBody);
        // The bytes become text through NoHttp's string decoding, then fastjson parses that text;
        // any parse exception propagates out of this method.
        return JSON.parseObject(result);
    }
}
