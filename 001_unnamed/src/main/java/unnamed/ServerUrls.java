package unnamed;

import org.json.JSONObject;

public class ServerUrls {
    public static final String API_SERVICE_URL = "http://api.keyboard-service.example";
    public static final String INPUT_STAT_URL = "http://ist.keyboard-service.example";
    public static final String STAT_URL = "http://st.keyboard-service.example";

    public static final String COMMON_QUESTIONS_URL = "http://api.keyboard-service.example/";
    public static final String USER_AGREEMENT_URL = "http://api.keyboard-service.example/protocol.html";
    public static final String USER_PRIVACY_URL = "http://api.keyboard-service.example/privacy.html";
    public static final String USER_PLAN_URL = "http://api.keyboard-service.example/join.html";

    public static String buildServerConfig() {
        String configStr = "";
        // Returns an empty string if building the JSON fails; the keys are "api", "st" and "ist".
        try {
            JSONObject config = new JSONObject();
            config.put("api", API_SERVICE_URL);
            config.put("st", STAT_URL);
            config.put("ist", INPUT_STAT_URL);
            configStr = config.toString();
        } catch (Exception e) {
        }
        return configStr;
    }
}
