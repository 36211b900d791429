/*
 * Writes SEVERE records to the shared java.util.logging logger named mirevel.engine. Messages are
 * formatted with Guava's lenientFormat, so each %s takes the next argument, and the optional
 * Throwable is attached to the record.
 */
package mirevel.engine.context;

import com.google.common.base.Strings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of the atom being run.
 */
public class Log {

    private static final Logger logger = Logger.getLogger("mirevel.engine");

    public static void error(String format, Object... args) {
        error(null, format, args);
    }

    public static void error(Throwable e, String format, Object... args) {
        logger.log(Level.SEVERE, Strings.lenientFormat(format, args), e);
    }
}
