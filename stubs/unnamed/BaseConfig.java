/*
 * Stand-in for an InMobi SDK internal that the leftover InMobi classes of package unnamed
 * (AdResponseData, SdkConfig, WebViewLoader) use; nothing in the app reaches them.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A config section kept as JSON under its type name. */
public abstract class BaseConfig {
    public abstract BaseConfig createInstance();

    public abstract String getTypeName();

    public abstract boolean isValid();

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", getTypeName());
    }

    public void fromJson(JSONObject json) throws JSONException {
    }
}
