/*
 * Builds the iterator that FallbackNativeAd walks. The AdSlot stored under "adPlaceInfo" holds
 * groups of ad units. Each next() call picks one unit from the next group with
 * AdFactory.selectAdUnit, then maps it to a renderer through the mapper and to params through
 * AdParams.toParams. The position only moves forward, so each iterator tries each group at most
 * once.
 */
package unnamed;

import android.util.Pair;

import java.util.Map;
import java.util.Vector;

public class PlaceIteratorFactory {
    public static PlaceIterator<NativeAdRenderer> create(Map<String, Object> params) {
        return new PlaceIteratorImpl<>(params, new Mapper<NativeAdRenderer>() {
            @Override
            public NativeAdRenderer map(AdUnitInfo adUnit) {
                return AdFactory.createNativeRenderer(adUnit);
            }
        });
    }

    static class PlaceIteratorImpl<T> implements PlaceIterator<T> {
        final Map<String, Object> params;
        final AdSlot placeInfo;
        int position = 0;
        final Mapper<T> mapper;

        public PlaceIteratorImpl(Map<String, Object> params, Mapper<T> mapper) {
            this.params = params;
            this.mapper = mapper;
            placeInfo = (AdSlot) AdParams.get(params, "adPlaceInfo");
        }

        @Override
        public Pair<T, Map<String, Object>> next() {
            Pair<T, Map<String, Object>> ret = null;

            if (placeInfo != null && mapper != null) {
                Vector<Vector<AdUnitInfo>> units = placeInfo.getAdUnitGroups();

                // Once every group has been visited, this returns null on each further call.
                if (position >= ListUtils.size(units)) {
                    return ret;
                }

                // The finally block advances the position even when returning or throwing, so the
                // returned group is never offered again. For example, with three groups where the
                // first selects no unit: the position goes 0 to 1, the second group is returned
                // and the position becomes 2; the next call tries the third group, and a call
                // after that returns null.
                do {
                    try {
                        Vector<AdUnitInfo> info = units.get(position);
                        int selectValue = AdSelectMode.AdType.getValue();
                        AdUnitInfo unit = AdFactory.selectAdUnit(selectValue, info);
                        if (unit != null) {
                            T renderer = mapper.map(unit);
                            Map<String, Object> params = AdParams.toParams(unit);
                            return new Pair<>(renderer, params);
                        }
                    } finally {
                        position++;
                    }
                } while (position < ListUtils.size(units));
            }
            return ret;
        }
    }

    interface Mapper<T> {
        T map(AdUnitInfo unit);
    }
}
