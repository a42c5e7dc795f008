/*
 * Initialises the InMobi SDK and enables debug logging, but only when the app id is non-empty and
 * differs from the last id initialised, so repeat calls with the same id do nothing. lastAppId is
 * set only after initialize returns, so an init that throws is tried again on the next call.
 */
package unnamed;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inmobi初始化
 */
public class InmobiHelper {
    static final Logger logger = LoggerFactory.getLogger("AdHelperInmobi");

    private static String lastAppId = null;

    public static void initSdk(Context context, String appId) {
        try {
            if (!StringUtils.isEmpty(appId) && !appId.equals(lastAppId)) {
                InmobiSdk.initialize(context, appId);
                InmobiSdk.setLogLevel(InmobiSdk.InmobiLogLevel.DEBUG);
                lastAppId = appId;
                logger.info("init finish:" + appId);
            }
        } catch (Exception e) {
            logger.warn("init", e);
        }
    }
}
