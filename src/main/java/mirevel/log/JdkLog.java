/*
 * Adapts ILog to a java.util.logging Logger looked up by name. info logs at INFO and error logs at
 * SEVERE, both after expanding %s placeholders with Guava's lenientFormat.
 */
package mirevel.log;

import com.google.common.base.Strings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An ILog that writes through java.util.logging.
 */
public class JdkLog implements ILog {

    private final Logger logger;

    public JdkLog(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String format, Object... args) {
        logger.info(Strings.lenientFormat(format, args));
    }

    public void error(String format, Object... args) {
        logger.log(Level.SEVERE, Strings.lenientFormat(format, args));
    }
}
