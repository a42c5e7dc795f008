/*
 * Adapts the app's server model types and builds request metadata and ad-gating rules. One group
 * of helpers takes a plain Object or PackageData, tests it against a fixed sequence of concrete
 * types and reads the matching accessor, returning 0 or null for anything not listed. Another
 * group reads the application context held by MainApp and device singletons to fill device, locale
 * and app descriptors, which are then combined into one common-params object. A third group turns
 * gate and policy configuration records into AdGate and GatePolicy objects. It matches integer
 * type codes against enum values and falls back to a default object for a null record, an unknown
 * code or a construction error.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendalia.ime.MainApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ImeApiUtils {

    /**
     * Returns the response's code, or GENERAL_ERROR's value when data is null or of a type
     * getResult does not recognize, so callers always get an int.
     */
    public static int getStatusCode(PackageData data) {
        ResponseResult res = getResult(data);
        return res != null ? res.getCode() : ConfigStatus.GENERAL_ERROR.getValue();
    }

    /**
     * LanguagePackageInfo and DictionaryPackageInfo both yield 0; the early return and the
     * explicit assignment have the same effect. Null and unrecognized input also yield 0, so a
     * result of 0 cannot tell a missing value from a real zero.
     */
    public static int extractInt(Object val) {
        int code = 0;
        if (val instanceof LanguagePackageInfo) {
            return 0;
        }
        if (val instanceof CategoryRecord) {
            code = ((CategoryRecord) val).getIntValue();
        } else if (val instanceof DictionaryPackageInfo) {
            code = 0;
        } else if (val instanceof EmotionPackageDetail) {
            code = ((EmotionPackageDetail) val).getIntValue();
        } else if (val instanceof EmotionPackageInfo) {
            code = ((EmotionPackageInfo) val).getIntValue();
        } else if (val instanceof SkinBanner) {
            code = ((SkinBanner) val).getIntValue();
        }
        return code;
    }

    /**
     * Unlike extractInt this result is boxed, so it is null for null or unrecognized input and
     * callers can tell a missing id apart from id 0.
     */
    public static Integer extractInteger(Object val) {
        Integer code = null;
        if (val instanceof LanguagePackageInfo) {
            LanguagePackageInfo info = (LanguagePackageInfo) val;
            code = Integer.valueOf(info.getId());
        } else if (val instanceof CategoryRecord) {
            code = Integer.valueOf(((CategoryRecord) val).getId());
        } else if (val instanceof DictionaryPackageInfo) {
            code = Integer.valueOf(((DictionaryPackageInfo) val).getId());
        } else if (val instanceof EmotionPackageDetail) {
            code = Integer.valueOf(((EmotionPackageDetail) val).getId());
        } else if (val instanceof EmotionPackageInfo) {
            code = Integer.valueOf(((EmotionPackageInfo) val).getId());
        } else if (val instanceof SkinBanner) {
            code = Integer.valueOf(((SkinBanner) val).getId());
        }
        return code;
    }

    /**
     * Needs MainApp to be initialized; version, package name and channel are read from the
     * application context on every call, and each call returns a new object.
     */
    public static ClientAppInfo buildAppInfo() {
        Context context = MainApp.getInstance().getApplicationContext();
        ClientAppInfo info = new ClientAppInfo();
        info.setVersionCode(AppUtils.getVersionCode(context));
        info.setVersionName(AppUtils.getVersionName(context));
        info.setPackageName(context.getPackageName());
        info.setChannel(AppUtils.getChannel(context));
        return info;
    }

    public static ClientCommonParams buildCommonParams() {
        ClientCommonParams params = new ClientCommonParams();
        params.setDeviceInfo(buildDeviceInfo());
        params.setLocaleInfo(buildLocaleInfo());
        params.setAppInfo(buildAppInfo());
        return params;
    }

    /**
     * Most fields come from the DeviceProperties singleton, the Android id from AppUtils, and the
     * advertising id from AdSdkManager, each read at call time.
     */
    public static ClientDeviceInfo buildDeviceInfo() {
        Context context = MainApp.getInstance().getApplicationContext();
        ClientDeviceInfo info = new ClientDeviceInfo();
        info.setPlatform(DevicePlatform.ANDROID.getValue());
        info.setOsVersion(DeviceProperties.getInstance().getOsVersion());
        info.setDeviceId(DeviceProperties.getInstance().getDeviceId());
        info.setManufacturer(DeviceProperties.getInstance().getManufacturer());
        info.setModel(DeviceProperties.getInstance().getModel());
        info.setBrand(DeviceProperties.getInstance().getBrand());
        info.setAndroidId(AppUtils.getAndroidId(context));
        info.setScreenDensity(DeviceProperties.getInstance().getScreenDensity());
        info.setResolution(DeviceProperties.getInstance().getResolution());
        info.setAdvertisingId(AdSdkManager.getInstance().getGoogleAdId());
        DeviceProperties.getInstance();
        // getNetworkType is called statically with the context, unlike the instance getters above.
        info.setNetworkType(DeviceProperties.getNetworkType(context));
        return info;
    }

    /**
     * Uses the same type order as extractInteger; it returns null for null or unknown input and
     * otherwise passes through whatever the matched accessor returns.
     */
    public static LocalizedStrings getRequestInfo(Object val) {
        LocalizedStrings request = null;
        if (val instanceof LanguagePackageInfo) {
            request = ((LanguagePackageInfo) val).getRequestInfo();
        } else if (val instanceof CategoryRecord) {
            request = ((CategoryRecord) val).getRequestInfo();
        } else if (val instanceof DictionaryPackageInfo) {
            request = ((DictionaryPackageInfo) val).getRequestInfo();
        } else if (val instanceof EmotionPackageDetail) {
            request = ((EmotionPackageDetail) val).getRequestInfo();
        } else if (val instanceof EmotionPackageInfo) {
            request = ((EmotionPackageInfo) val).getRequestInfo();
        } else if (val instanceof SkinBanner) {
            request = ((SkinBanner) val).getRequestInfo();
        }
        return request;
    }

    /**
     * CategoryRecord is not among the handled types here, so it falls through to null even though
     * the other extractors accept it.
     */
    public static DictionaryHeader getSubInfo(Object val) {
        if (val instanceof LanguagePackageInfo) {
            return ((LanguagePackageInfo) val).getHeader();
        }
        if (val instanceof DictionaryPackageInfo) {
            return ((DictionaryPackageInfo) val).getHeader();
        }
        if (val instanceof EmotionPackageDetail) {
            return ((EmotionPackageDetail) val).getHeader();
        } else if (val instanceof EmotionPackageInfo) {
            return ((EmotionPackageInfo) val).getHeader();
        } else if (val instanceof SkinBanner) {
            return ((SkinBanner) val).getHeader();
        } else {
            return null;
        }
    }

    /**
     * Types are checked with instanceof in a fixed order, so an object matching several listed
     * types takes the first branch. Null input or any other PackageData type gives null.
     */
    public static ResponseResult getResult(PackageData val) {
        if (val instanceof LanguagePackageInfos) {
            return ((LanguagePackageInfos) val).getResult();
        }
        if (val instanceof DictionaryPackageInfos) {
            return ((DictionaryPackageInfos) val).getResult();
        }
        if (val instanceof EmotionPackageInfos) {
            return ((EmotionPackageInfos) val).getResult();
        }
        if (val instanceof SkinPackageInfos) {
            return ((SkinPackageInfos) val).getResult();
        }
        if (val instanceof BasicResponse) {
            return ((BasicResponse) val).getResult();
        }
        if (val instanceof FeedbackResponse) {
            return ((FeedbackResponse) val).getResult();
        }
        if (val instanceof UpdateConfig) {
            return ((UpdateConfig) val).getResult();
        }
        return null;
    }

    /**
     * City is always sent as an empty string; the country is the default locale's country code,
     * which is empty when that locale has no country.
     */
    public static ClientLocaleInfo buildLocaleInfo() {
        Context context = MainApp.getInstance().getApplicationContext();
        ClientLocaleInfo info = new ClientLocaleInfo();
        info.setCountry(Locale.getDefault().getCountry());
        info.setCity("");
        info.setCarrier(AppUtils.getCarrier(context));
        return info;
    }

    /**
     * A null collection produces an empty composite rather than an error. Otherwise there is one
     * gate per config in iteration order, and failed or unknown entries become FallbackAdGate
     * instead of being dropped, so the list size equals the input size.
     */
    public static CompositeAdGate createConfigList(Collection<GateConfig> configs, SharedPreferences stat, String placementId, GatePolicy policy) {
        List<AdGate> list = new ArrayList<>();
        if (configs != null) {
            for (GateConfig config : configs) {
                list.add(createConfig(config, stat, placementId, policy));
            }
        }
        return new CompositeAdGate(list);
    }

    /**
     * Compares the integer type code with each GateType in turn. Only the interval gate receives
     * the shared policy, and the installed/missing app gates take MainApp instead of the
     * preferences. Any exception from a getter or constructor is printed and replaced by
     * FallbackAdGate, so one bad record never aborts building the composite.
     */
    public static AdGate createConfig(GateConfig config, SharedPreferences stat, String placementId, GatePolicy policy) {
        if (config == null) {
            return new FallbackAdGate();
        }
        try {
            if (isMatch(config.getType(), GateType.INTERVAL)) {
                return new IntervalAdGate(stat, placementId, policy, config.getInterval());
            }
            if (isMatch(config.getType(), GateType.DAILY_CAP)) {
                return new DailyCapAdGate(stat, placementId, config.getCap());
            }
            if (isMatch(config.getType(), GateType.PASS)) {
                return new PassAdGate();
            }
            if (isMatch(config.getType(), GateType.TOTAL_CAP)) {
                return new TotalCapAdGate(stat, config.getCap());
            }
            if (isMatch(config.getType(), GateType.SESSION_CAP)) {
                return new SessionCapAdGate(stat, config.getCap());
            }
            if (isMatch(config.getType(), GateType.APPS_INSTALLED)) {
                return new InstalledAppsAdGate(MainApp.getInstance(), config.getPackageNames());
            }
            return isMatch(config.getType(), GateType.APPS_MISSING) ? new MissingAppsAdGate(MainApp.getInstance(), config.getPackageNames()) : new FallbackAdGate();
        } catch (Exception e) {
            e.printStackTrace();
            return new FallbackAdGate();
        }
    }

    /**
     * Without a provider every check passes. Policies are built before the gates because interval
     * gates receive the same GatePolicy instance that the PolicyAdGate checks.
     */
    public static AdGate createConfigWithDefaults(AdGateConfig provider, SharedPreferences stat, String placementId) {
        if (provider == null) {
            return new PassAdGate();
        }
        GatePolicy policy = createPolicyList(provider.getPolicies());
        CompositeAdGate list = createConfigList(provider.getGates(), stat, placementId, policy);
        // the policy gate always runs first
        list.add(0, new PolicyAdGate(policy));
        return list;
    }

    /**
     * Needs a non-null collection. Every element, including a null one, becomes a policy through
     * createPolicy, so null entries turn into FallbackGatePolicy and keep their position.
     */
    public static GatePolicy createPolicyList(Collection<PolicyConfig> policies) {
        List list = new ArrayList();
        for (PolicyConfig policy : policies) {
            list.add(createPolicy(policy));
        }
        return new CompositeGatePolicy(list);
    }

    /**
     * INTERVAL and PERIOD policies both take a duration and a count, while ALLOW and DENY take
     * neither. Unknown codes and constructor exceptions give FallbackGatePolicy.
     */
    public static GatePolicy createPolicy(PolicyConfig policy) {
        if (policy == null) {
            return new FallbackGatePolicy();
        }
        try {
            if (isMatch(policy.getType(), PolicyType.INTERVAL)) {
                return new IntervalGatePolicy(policy.getDuration(), policy.getCount());
            }
            if (isMatch(policy.getType(), PolicyType.PERIOD)) {
                return new PeriodGatePolicy(policy.getDuration(), policy.getCount());
            }
            if (isMatch(policy.getType(), PolicyType.ALLOW)) {
                return new AllowGatePolicy();
            }
            return isMatch(policy.getType(), PolicyType.DENY) ? new DenyGatePolicy() : new FallbackGatePolicy();
        } catch (Exception e) {
            e.printStackTrace();
            return new FallbackGatePolicy();
        }
    }

    /**
     * A null enum never matches, so callers can pass an unresolved value without checking it.
     * Example: code 3 matches an enum whose getValue() returns 3.
     */
    public static boolean isMatch(int code, ValueEnum value) {
        return value != null && code == value.getValue();
    }

    /**
     * The cast selects the ValueEnum overload, which requires ConfigStatus to implement ValueEnum.
     */
    public static boolean isMatchCode(int code, ConfigStatus status) {
        return isMatch(code, (ValueEnum) status);
    }

    /**
     * False both when the data has no recognizable result and when the code differs, so callers
     * cannot tell those cases apart.
     */
    public static boolean isResultCode(PackageData data, ConfigStatus status) {
        ResponseResult res = getResult(data);
        if (res == null || status == null) {
            return false;
        }
        return isMatchCode(res.getCode(), status);
    }

    /**
     * CategoryRecord has no offset and reports 0; null or unrecognized input gives null.
     */
    public static Integer extractOffset(Object val) {
        Integer offset = null;
        if (val instanceof LanguagePackageInfo) {
            LanguagePackageInfo info = (LanguagePackageInfo) val;
            offset = Integer.valueOf(info.getOffset());
        } else if (val instanceof CategoryRecord) {
            offset = Integer.valueOf(0);
        } else if (val instanceof DictionaryPackageInfo) {
            offset = Integer.valueOf(((DictionaryPackageInfo) val).getOffset());
        } else if (val instanceof EmotionPackageDetail) {
            offset = Integer.valueOf(((EmotionPackageDetail) val).getOffset());
        } else if (val instanceof EmotionPackageInfo) {
            offset = Integer.valueOf(((EmotionPackageInfo) val).getOffset());
        } else if (val instanceof SkinBanner) {
            offset = Integer.valueOf(((SkinBanner) val).getOffset());
        }
        return offset;
    }

    /**
     * True if any bit of flag is set in the enum's value. Example: flag 0b0110 with value 0b0100
     * gives 4, which is nonzero, so true; with value 0b1000 the AND is 0, so false. A null enum or
     * a flag of 0 always gives false.
     */
    public static boolean hasFlag(int flag, ValueEnum val) {
        return val != null && (val.getValue() & flag) != 0;
    }

    /**
     * Follows extractOffset: CategoryRecord gives 0, and null or unrecognized input gives null.
     */
    public static Integer extractLimit(Object val) {
        Integer limit = null;
        if (val instanceof LanguagePackageInfo) {
            LanguagePackageInfo info = (LanguagePackageInfo) val;
            limit = Integer.valueOf(info.getLimit());
        } else if (val instanceof CategoryRecord) {
            limit = Integer.valueOf(0);
        } else if (val instanceof DictionaryPackageInfo) {
            limit = Integer.valueOf(((DictionaryPackageInfo) val).getLimit());
        } else if (val instanceof EmotionPackageDetail) {
            limit = Integer.valueOf(((EmotionPackageDetail) val).getLimit());
        } else if (val instanceof EmotionPackageInfo) {
            limit = Integer.valueOf(((EmotionPackageInfo) val).getLimit());
        } else if (val instanceof SkinBanner) {
            limit = Integer.valueOf(((SkinBanner) val).getLimit());
        }
        return limit;
    }
}
