/*
 * Holds the SDK's remote configuration: retry settings, the latest SDK version and URL, and a list
 * of components, each with a type, expiry, protocol and URL. toJson and fromJson convert it to and
 * from a JSON object on top of BaseConfig's own fields. isValid checks the loaded values, and
 * getExpiry and getUrl look components up by type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SdkConfig extends BaseConfig {
    static final class Component {
        private long expiry;
        private String type;
        private String protocol;
        private String url;

        public Long getExpiry() {
            return expiry;
        }

        public String getType() {
            return type;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final class SdkInfo {
        private String version = AppInfo.getSdkVersion();
        private String url = AppInfo.getSdkUrl();

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * These defaults apply until fromJson overwrites them, and fromJson throws JSONException if
     * any of the three keys is missing.
     */
    private int maxRetries = 3;
    private int retryInterval = 60;
    private int waitTime = 3;

    private List<Component> components = new ArrayList<Component>();

    private SdkInfo latestSdkInfo = new SdkInfo();

    private JSONObject extras = new JSONObject();

    public int getMaxRetries() {
        return maxRetries;
    }

    /*
    returns the expiry of the matching component; if no matching component is found, returns 24 * 60 * 60
     */
    public long getExpiry(String type) {
        // Linear search in which the first component whose type equals the argument wins; a null
        // type throws NullPointerException.
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);
            if (type.equals(component.type)) {
                return component.expiry;
            }
        }
        return 24 * 60 * 60;
    }

    @Override
    public BaseConfig createInstance() {
        return new SdkConfig();
    }

    public SdkInfo getLatestSdkInfo() {
        return latestSdkInfo;
    }

    @Override
    public String getTypeName() {
        return "root";
    }

    /**
     * Uses the same first-match search as getExpiry, but an unmatched type gives an empty string
     * rather than null.
     */
    public String getUrl(String type) {
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);
            if (type.equals(component.type)) {
                return component.url;
            }
        }
        return "";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject root = super.toJson();

        JSONObject json;
        JSONArray array = new JSONArray();

        root.put("maxRetries", maxRetries);
        root.put("retryInterval", retryInterval);
        root.put("waitTime", waitTime);

        json = new JSONObject();
        json.put("version", latestSdkInfo.version);
        json.put("url", latestSdkInfo.url);
        root.put("latestSdkInfo", json);

        // Writes each component's four fields in list order; extras is not written by this method.
        for (int i = 0; i < components.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("type", components.get(i).type);
            object.put("expiry", components.get(i).expiry);
            object.put("protocol", components.get(i).protocol);
            object.put("url", components.get(i).url);
            array.put(object);
        }
        root.put("components", array);

        return root;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);

        JSONObject jsonObject;
        JSONArray array;

        maxRetries = json.getInt("maxRetries");
        retryInterval = json.getInt("retryInterval");
        waitTime = json.getInt("waitTime");

        jsonObject = json.getJSONObject("latestSdkInfo");
        latestSdkInfo.version = jsonObject.getString("version");
        latestSdkInfo.url = jsonObject.getString("url");

        array = json.getJSONArray("components");
        // Components are appended to the existing list rather than replacing it, so loading into
        // an instance that already has components adds to them.
        for (int i = 0; i < array.length(); i++) {
            jsonObject = array.getJSONObject(i);

            Component component = new Component();
            component.type = jsonObject.getString("type");
            component.expiry = jsonObject.getLong("expiry");
            component.protocol = jsonObject.getString("protocol");
            component.url = jsonObject.getString("url");

            components.add(component);
        }
    }

    @Override
    public boolean isValid() {

        // Rejects negative retry settings before checking the SDK info and each component.
        if (components == null || maxRetries < 0 || retryInterval < 0 || waitTime < 0) {
            return false;
        }

        if (latestSdkInfo.getVersion().trim().length() == 0
                || !(latestSdkInfo.getUrl().startsWith("http://") ||
                latestSdkInfo.getUrl().startsWith("https://"))) {
            return false;
        }

        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);
            if (component.getType().trim().length() == 0
                    || component.getExpiry() < 0 || component.getExpiry() > 240 * 60 * 60
                    || component.getProtocol().trim().length() == 0
                    || component.getUrl() == null || component.getUrl().trim().length() == 0
                    || !(component.getUrl().startsWith("http://") ||
                    component.getUrl().startsWith("https://"))) {
                return false;
            }
        }

        return true;
    }


    public int getRetryInterval() {
        return retryInterval;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public int getWaitTime() {
        return waitTime;
    }
}
