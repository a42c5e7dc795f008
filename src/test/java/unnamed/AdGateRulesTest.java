/*
 * Exercises the ad gates, the weighted unit choice and the fallback load under Robolectric. Every
 * gate keeps its state in one SharedPreferences file, which setUp empties before each test. Gates
 * are checked through isAllowed and recordShown; unit and slot objects get their fields by name
 * through set. The fallback test builds a slot of three unit groups and walks it with a
 * PlaceIterator. It then loads a FallbackNativeAd and idles the main looper before reading the
 * listener's events.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the keyboard's ads rest on: the gates' interval and caps, the weighted unit choice and
 * the fallback through a slot's unit groups.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGateRulesTest {
    /**
     * Shared by every gate in a test, so a show one gate records is seen by any other gate built
     * on the same keys.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ad", Context.MODE_PRIVATE);
        // Uses commit rather than apply, so the clearing is done before the test reads anything.
        prefs.edit().clear().commit();
    }

    /**
     * Writes alternating name/value pairs into fields declared on the object's own class, since
     * getDeclaredField does not look at superclasses. A wrong name throws NoSuchFieldException,
     * and an odd-length array throws ArrayIndexOutOfBoundsException. Returns the same object so
     * calls can nest, as in the third fallback group.
     */
    static <T> T set(T struct, Object... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field f = struct.getClass().getDeclaredField((String) namesAndValues[i]);
            f.setAccessible(true);
            f.set(struct, namesAndValues[i + 1]);
        }
        return struct;
    }

    static AdUnitInfo unit(AdNetworks network, int weight) throws Exception {
        // The network is stored as the value getValue gives, not as the enum constant itself.
        return set(new AdUnitInfo(), "network", network.getValue(), "weight", weight);
    }

    @Test
    public void intervalGateRefusesUntilTheIntervalHasPassed() {
        // Key p1 with a 60-second interval: the first ask passes, and the show recorded next
        // closes the gate.
        AdGate gate = new IntervalAdGate(prefs, "p1", null, 60_000L);
        assertTrue(gate.isAllowed());
        gate.recordShown();
        assertFalse(gate.isAllowed());
        // The show was recorded under p1 only, so a gate on key p2 is still open.
        assertTrue(new IntervalAdGate(prefs, "p2", null, 60_000L).isAllowed());
        // With a zero interval, the same p1 show no longer blocks.
        AdGate noWait = new IntervalAdGate(prefs, "p1", null, 0L);
        assertTrue(noWait.isAllowed());
        // The policy caps the shows in its window: two within an hour, then no more.
        AdGate policy = new IntervalAdGate(prefs, "p1", new IntervalGatePolicy(3_600_000L, 2), 0L);
        assertTrue(policy.isAllowed());
        policy.recordShown();
        // The earlier show on p1 counts in the window, so this one record makes two and reaches
        // the cap of two.
        assertFalse(policy.isAllowed());
    }

    @Test
    public void capsCountShowsPerDayInTotalAndPerSession() {
        // Cap of two per day under key p: it is still open after one show and closed after the
        // second.
        AdGate daily = new DailyCapAdGate(prefs, "p", 2);
        daily.recordShown();
        assertTrue(daily.isAllowed());
        daily.recordShown();
        assertFalse(daily.isAllowed());
        // Yesterday's count does not hold today.
        prefs.edit().putInt("daily_day_p", DailyCapAdGate.today() - 1).commit();
        // A stored day other than today's makes the gate disregard the count of two, so it opens
        // again without any new record.
        assertTrue(daily.isAllowed());

        // The total cap takes no key, so it keeps one count for the whole file; with a cap of 1, a
        // single show closes it.
        AdGate total = new TotalCapAdGate(prefs, 1);
        assertTrue(total.isAllowed());
        total.recordShown();
        assertFalse(total.isAllowed());

        AdGate session = new SessionCapAdGate(prefs, 1);
        session.recordShown();
        assertFalse(session.isAllowed());
        // Shows of an earlier session do not count.
        prefs.edit().putLong("session_id", SessionCapAdGate.SESSION - 1).commit();
        // The stored id no longer equals SESSION, so the recorded show is not counted and the gate
        // opens.
        assertTrue(session.isAllowed());
    }

    @Test
    public void compositeGateNeedsEveryGateAndCountsInAll() {
        // Cleared again, although setUp already did, so the total count checked below starts from
        // zero.
        prefs.edit().clear().commit();
        // Total cap 3 and daily cap 1: the daily gate is the one that closes after a single show.
        CompositeAdGate gate = new CompositeAdGate(Arrays.<AdGate>asList(new TotalCapAdGate(prefs, 3), new DailyCapAdGate(prefs, "p", 1)));
        assertTrue(gate.isAllowed());
        gate.recordShown();
        assertFalse(gate.isAllowed());
        // recordShown reaches each inner gate, so the total count is 1 even though the total gate
        // itself is still open.
        assertEquals(1, prefs.getInt("total_count", 0));
        // Putting a PassAdGate first leaves the result closed, because the daily gate still
        // refuses.
        gate.add(0, new PassAdGate());
        assertFalse(gate.isAllowed());
    }

    @Test
    public void unitsArePickedByTheSlotsRuleAndWeight() throws Exception {
        // Weights 1, 3 and 0; the null entry and the zero-weight unit check that selection never
        // returns either.
        AdUnitInfo a = unit(AdNetworks.AV, 1), b = unit(AdNetworks.APX, 3), zero = unit(AdNetworks.CUSTOM, 0);
        List<AdUnitInfo> units = Arrays.asList(a, null, b, zero);
        // NONE picks nothing even from a non-empty list, while FIRST gives a, the head of the
        // list.
        assertNull(AdFactory.selectAdUnit(AdSelectMode.NONE.getValue(), units));
        assertSame(a, AdFactory.selectAdUnit(AdSelectMode.FIRST.getValue(), units));
        // A list whose only unit weighs 0 gives null under weighted choice, not that unit.
        assertNull(AdFactory.selectAdUnit(AdSelectMode.AdType.getValue(), Arrays.asList(zero)));
        int picksOfB = 0;
        for (int i = 0; i < 4000; i++) {
            AdUnitInfo u = AdFactory.selectAdUnit(AdSelectMode.AdType.getValue(), units);
            assertTrue(u == a || u == b);
            if (u == b) {
                picksOfB++;
            }
        }
        // Weights 1 and 3: b about three times in four.
        assertTrue("b picked " + picksOfB, picksOfB > 2800 && picksOfB < 3200);
        // The slot overload reads the mode from adConfig and the units from adUnits, so FIRST on
        // the slot gives a, as the list call did.
        AdSlot slot = set(new AdSlot(), "adConfig", AdSelectMode.FIRST.getValue(), "adUnits", new Vector<>(units));
        assertSame(a, AdFactory.selectAdUnit(slot));
    }

    @Test
    public void fallbackTriesTheUnitGroupsInOrder() throws Exception {
        Vector<Vector<AdUnitInfo>> groups = new Vector<>();
        // Groups in order: one with only a zero-weight unit, one network unit, and a custom unit
        // with a title and a click target.
        groups.add(new Vector<>(Arrays.asList(unit(AdNetworks.CUSTOM, 0))));
        groups.add(new Vector<>(Arrays.asList(unit(AdNetworks.FACEBOOK, 1))));
        groups.add(new Vector<>(Arrays.asList(set(unit(AdNetworks.CUSTOM, 1), "title", "Local ad", "clickUrl", "http://127.0.0.1/ad"))));
        AdSlot slot = set(new AdSlot(), "adConfig", AdSelectMode.FALLBACK.getValue(), "adUnitGroups", groups);
        Map<String, Object> params = new HashMap<>();
        // The iterator receives the slot only through the params map, under AD_PLACE_INFO.
        params.put(AdParams.AD_PLACE_INFO, slot);

        // The group whose only unit weighs 0 is passed over.
        PlaceIterator<NativeAdRenderer> it = PlaceIteratorFactory.create(params);
        // Each next returns a renderer paired with its parameters; after the last group it returns
        // null rather than throwing.
        Pair<NativeAdRenderer, Map<String, Object>> first = it.next();
        assertTrue(first.first instanceof FacebookNativeAd);
        assertTrue(it.next().first instanceof CustomNativeAd);
        assertNull(it.next());

        // The Facebook stand-in has no fill, so the custom unit of the next group is shown.
        FallbackNativeAd ad = (FallbackNativeAd) AdFactory.createNativeRenderer(slot, AdFactory.selectAdUnit(slot));
        // Final so the anonymous listener can append to it; each callback adds its own word, so
        // order and count compare as one string.
        final StringBuilder events = new StringBuilder();
        AdFactory.loadAd(RuntimeEnvironment.getApplication(), ad, slot, null, new NativeAdRenderer.EmptyNativeListener() {
            @Override
            public void onLoad(NativeAdRenderer e) {
                events.append("load ");
            }

            @Override
            public void onLoaded(NativeAdRenderer e) {
                events.append("loaded");
            }

            @Override
            public void onFailed(NativeAdRenderer e, String message) {
                events.append("failed:").append(message);
            }
        });
        // Runs every task queued on the main looper, so any callbacks posted there have fired
        // before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one load and one loaded, and no failed: the error of the group without fill does
        // not reach the listener.
        assertEquals("load loaded", events.toString());
        assertEquals("Local ad", ad.getTitle());
    }
}
