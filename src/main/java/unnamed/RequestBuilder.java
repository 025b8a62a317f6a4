/*
 * Mutable holder for a request's URL, method name, Android context, JSON parameters and header
 * map, each filled through its own setter.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    private String url;
    private String method;
    private Context context;
    /**
     * Starts as an empty JSONObject, so getParams is non-null unless setParams(null) is called.
     */
    private JSONObject params = new JSONObject();
    /**
     * The map is returned by reference from getHeaders, so callers add headers by putting entries
     * into it directly.
     */
    private final Map<String, String> headers = new HashMap<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public JSONObject getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
