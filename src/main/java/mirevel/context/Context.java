package mirevel.context;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Holds the instances and named maps that the engine publishes by type.
 */
public class Context {

    private static final Context prototype = new Context();

    private final Map<Class, Object> instances = Maps.newConcurrentMap();
    private final Map<Class, Map> mapInstances = Maps.newConcurrentMap();

    public static Context getPrototype() {
        return prototype;
    }

    /**
     * The instance registered for this type, or null.
     */
    public static <T> T getInstance(Class<T> type) {
        return (T) prototype.instances.get(type);
    }

    public <T> void setInstance(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    public <T> void setMapInstance(Class<T> type, Map<String, T> map) {
        mapInstances.put(type, map);
    }

    public <T> Map<String, T> getMapInstance(Class<T> type) {
        return mapInstances.get(type);
    }
}
