/*
 * Holds an API reply's success flag, message and JSONArray data.
 */
package unnamed;

import org.json.JSONArray;

public class ApiResult {
    private boolean success;
    private JSONArray result;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns the array stored by setResult; both methods use the same field.
     */
    public JSONArray getData() {
        return result;
    }

    public void setResult(JSONArray result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
