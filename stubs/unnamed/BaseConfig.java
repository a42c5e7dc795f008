/*
 * Stand-in for the InMobi SDK's config section base: an empty JSON form.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfig {
    public abstract BaseConfig createInstance();

    public abstract String getTypeName();

    public abstract boolean isValid();

    public JSONObject toJson() throws JSONException {
        return new JSONObject();
    }

    public void fromJson(JSONObject json) throws JSONException {
    }
}
