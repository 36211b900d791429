package mirevel;

/**
 * Calls one method on a target with the given arguments.
 */
public interface Invoker {
    public Object invoke(Object target, Object[] args) throws Exception;
}
