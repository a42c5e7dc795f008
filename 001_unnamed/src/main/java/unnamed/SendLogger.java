package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs what the keyboard commits from the expression palette.
 */
public final class SendLogger {

    private static final Logger LOG = LoggerFactory.getLogger("ExpSend");

    public static void logSend(String text) {
        LOG.debug("send: " + text);
    }
}
