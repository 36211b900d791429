package mirevel.engine.context;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Records the errors of the atoms run on this thread, for the code that ran them to read, and logs
 * them.
 */
public class Err {

    private static final ThreadLocal<List<String>> errors = ThreadLocal.withInitial(Lists::newArrayList);

    public static void addError(String format, Object... args) {
        addError(null, format, args);
    }

    public static void addError(Throwable e, String format, Object... args) {
        String message = Strings.lenientFormat(format, args);
        errors.get().add(e == null ? message : message + ": " + Throwables.getRootCause(e));
        Log.error(e, message);
    }

    /**
     * The errors recorded on this thread since the last call, which clears them.
     */
    public static List<String> takeErrors() {
        List<String> taken = ImmutableList.copyOf(errors.get());
        errors.get().clear();
        return taken;
    }
}
