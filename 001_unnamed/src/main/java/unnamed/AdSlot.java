package unnamed;

import java.util.Vector;

/**
 * An ad placement of the keyboard, sent in UpdateDetail: its unit id, ad type (a ChannelType
 * value), how units are chosen (adConfig), its offset from the keyboard top in dp, the
 * limits on showing it (configKey), its units and, for a FALLBACK slot, its unit groups in the
 * order they are tried.
 */
public class AdSlot extends WireStruct {
    static final String[] FIELDS = {"unitId", "adType", "adConfig", "offsetY", "configKey", "adUnits", "adUnitGroups"};

    private String unitId;
    private int adType;
    private int adConfig;
    private int offsetY;
    private AdGateConfig configKey;
    private Vector<AdUnitInfo> adUnits;
    private Vector<Vector<AdUnitInfo>> adUnitGroups;

    public String getUnitId() {
        return unitId;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdConfig() {
        return adConfig;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public AdGateConfig getConfigKey() {
        return configKey;
    }

    public Vector<AdUnitInfo> getAdUnits() {
        return adUnits;
    }

    public Vector<Vector<AdUnitInfo>> getAdUnitGroups() {
        return adUnitGroups;
    }
}
