package mirevel.extention;

import com.google.common.collect.ListMultimap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

/**
 * The extensions read from a config, per tag in document order.
 */
public class ExtentionPoints {

    /** Marks a module method that defines config tags before the config is read. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface DefineExtentionPoint {
    }

    /** Marks a module method that is called with the extensions after the config is read. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface AfterConfigExtentionPoint {
    }

    private final ListMultimap<String, Object> extentions;

    public ExtentionPoints(ListMultimap<String, Object> extentions) {
        this.extentions = extentions;
    }

    /**
     * Null when the config has no element of this tag.
     */
    public <T> List<T> getExtention(String tag) {
        return extentions.containsKey(tag) ? (List<T>) extentions.get(tag) : null;
    }
}
