/*
 * Mutable holder for the fields of one ad response. Setters fill it and getters read it back, with
 * no validation or conversion in either direction.
 */
package unnamed;

import java.util.Map;

final class AdResponseData {
    /**
     * Primitive fields start at 0 and object fields at null until their setter runs, so readers
     * must expect unset values.
     */
    private int position;
    /**
     * No unit is fixed here. The field holds whatever long the setter was given.
     */
    private long timestamp;
    private AdSource source;
    private String sessionId;
    private Map<String, String> extras;
    private AdFormat adType;
    private String title;
    private Map<String, String> headers;
    private String url;
    private String token;
    private String name;

    public int getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AdSource getSource() {
        return source;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public AdFormat getAdType() {
        return adType;
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSource(AdSource source) {
        this.source = source;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Stores the caller's map itself rather than a copy, so later changes to that map show through
     * getExtras(). setHeaders and getHeaders work the same way.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setAdType(AdFormat adType) {
        this.adType = adType;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
