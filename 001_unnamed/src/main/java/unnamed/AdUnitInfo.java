package unnamed;

/**
 * One ad unit of a slot: its network, weight in a random pick, server url (the account id for
 * INMOBI), unit id, timeout in ms, list size and url kind. A CUSTOM unit carries its own content:
 * title, description, icon (a url or res://drawable/name) and click url.
 */
public class AdUnitInfo extends WireStruct {
    static final String[] FIELDS = {"network", "weight", "url", "adId", "timeout", "limit", "urlKind",
            "title", "description", "icon", "clickUrl"};

    private int network;
    private int weight;
    private String url;
    private String adId;
    private long timeout;
    private int limit;
    private int urlKind;
    private String title;
    private String description;
    private String icon;
    private String clickUrl;

    public int getNetwork() {
        return network;
    }

    public int getWeight() {
        return weight;
    }

    public String getUrl() {
        return url;
    }

    public String getAdId() {
        return adId;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getLimit() {
        return limit;
    }

    public int getUrlKind() {
        return urlKind;
    }

    public Object getTitleObject() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Object getIconObject() {
        return icon;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
