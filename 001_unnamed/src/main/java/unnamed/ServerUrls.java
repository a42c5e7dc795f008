/*
 * Holds the service base addresses and the page addresses built from the API base, and serializes
 * the three bases as one JSON object.
 */
package unnamed;

import org.json.JSONObject;

public class ServerUrls {
    // Settings: each address may be set by a system property (runs and tests point them at a local server).
    public static final String API_SERVICE_URL = System.getProperty("rendalia.api.url", "http://api.keyboard-service.example");
    public static final String INPUT_STAT_URL = System.getProperty("rendalia.ist.url", "http://ist.keyboard-service.example");
    public static final String STAT_URL = System.getProperty("rendalia.st.url", "http://st.keyboard-service.example");

    /**
     * Built when the class loads, so a system property set after that does not change these page
     * addresses.
     */
    public static final String COMMON_QUESTIONS_URL = API_SERVICE_URL + "/";
    public static final String USER_AGREEMENT_URL = API_SERVICE_URL + "/protocol.html";
    public static final String USER_PRIVACY_URL = API_SERVICE_URL + "/privacy.html";
    public static final String USER_PLAN_URL = API_SERVICE_URL + "/join.html";

    /**
     * Uses the keys api, st and ist. Returns an empty string if building the JSON throws.
     */
    public static String buildServerConfig() {
        String configStr = "";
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
