package unnamed;

/**
 * An ad placement of the keyboard, sent in UpdateDetail: its unit id, ad type (a ChannelType
 * value), how units are chosen (adConfig), its offset from the keyboard top in dp, and the
 * limits on showing it (configKey).
 */
public class AdSlot extends WireStruct {
    static final String[] FIELDS = {"unitId", "adType", "adConfig", "offsetY", "configKey"};

    private String unitId;
    private int adType;
    private int adConfig;
    private int offsetY;
    private AdGateConfig configKey;

    public String getUnitId() { return unitId; }
    public int getAdType() { return adType; }
    public int getAdConfig() { return adConfig; }
    public int getOffsetY() { return offsetY; }
    public AdGateConfig getConfigKey() { return configKey; }
}
