/*
 * Carries the ad part of the app config as a WireStruct: FIELDS gives adSlots wire id 1 through
 * bannerSlot id 5, and the getters return what read filled in, or null for any field the message
 * left out.
 */
package unnamed;

import java.util.Vector;

/** The ad configuration sent with the app config: the slots and the ad strategy. */
public class UpdateDetail extends WireStruct {
    /**
     * The order here sets the wire ids, so moving a name changes which field is written and read
     * under each id.
     */
    static final String[] FIELDS = {"adSlots", "strategy", "currentSlot", "primarySlot", "bannerSlot"};

    private Vector<AdSlot> adSlots;
    private AdStrategy strategy;
    private AdSlot currentSlot;
    private AdSlot primarySlot;
    private AdSlot bannerSlot;

    public Vector<AdSlot> getAdSlots() {
        return adSlots;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    public AdSlot getCurrentSlot() {
        return currentSlot;
    }

    public AdSlot getPrimarySlot() {
        return primarySlot;
    }

    public AdSlot getBannerSlot() {
        return bannerSlot;
    }
}
