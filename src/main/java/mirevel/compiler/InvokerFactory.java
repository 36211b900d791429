package mirevel.compiler;

import com.google.common.base.Throwables;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mirevel.Invoker;

/**
 * Makes invokers that call a method by reflection. An exception thrown by the method itself reaches
 * the caller unwrapped, as from a direct call.
 */
public class InvokerFactory {

    public Invoker getInvoker(final Method method) {
        return new Invoker() {
            public Object invoke(Object target, Object[] args) throws Exception {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    Throwables.throwIfInstanceOf(e.getCause(), Exception.class);
                    Throwables.throwIfUnchecked(e.getCause());
                    throw e;
                }
            }
        };
    }
}
