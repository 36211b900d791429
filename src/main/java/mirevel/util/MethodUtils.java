package mirevel.util;

import java.lang.reflect.Method;

public class MethodUtils {

    /**
     * The public method "set" + property, matched ignoring case, whose one parameter is exactly
     * paramType; null when there is none.
     */
    public static Method getSetter(String property, Class paramType, Class type) {
        for (Method method : type.getMethods()) {
            if (method.getName().equalsIgnoreCase("set" + property) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == paramType) {
                return method;
            }
        }
        return null;
    }
}
