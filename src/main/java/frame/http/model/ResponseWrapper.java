/*
 * Keeps a response body string and parses it as JSON on demand.
 */
package frame.http.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response wrapper
 */
public class ResponseWrapper {
    private String raw;

    public ResponseWrapper(String raw) {
        this.raw = raw;
    }

    public String getRaw() {
        return raw;
    }

    /**
     * Parses afresh on every call and returns null when the body is null or not a JSON object,
     * printing the parse error.
     */
    public JSONObject getJson() {
        JSONObject json = null;
        if (getRaw() != null) {
            try {
                json = new JSONObject(getRaw());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Returns null when the body is null or unparseable, or when the key is missing, because
     * JSONObject.getString throws for a missing key.
     */
    public String getString3(String key) {
        JSONObject json = null;
        String content = null;
        if (getRaw() != null) {
            try {
                json = new JSONObject(getRaw());
                content = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return content;
    }
}
