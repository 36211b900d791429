package mirevel.log;

import com.google.common.base.Strings;

import java.util.logging.Logger;

public class LogExt {

    /**
     * Logs the formatted line under the logger of this name, so that logging configuration can
     * filter it.
     */
    public static void filterInfo(String format, String name, Object... args) {
        Logger.getLogger(name).info(Strings.lenientFormat(format, args));
    }
}
