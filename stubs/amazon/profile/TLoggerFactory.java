/*
 * Stand-in for the device's trace logger (amazon.profile): one TLogger per component.
 */
package amazon.profile;

import java.util.HashMap;
import java.util.Map;

public class TLoggerFactory {
    private static final Map<String, TLogger> sLoggers = new HashMap<String, TLogger>();

    public static synchronized TLogger getLogger(String component) {
        TLogger logger = sLoggers.get(component);
        if (logger == null) {
            logger = new TLogger(component);
            sLoggers.put(component, logger);
        }
        return logger;
    }
}
