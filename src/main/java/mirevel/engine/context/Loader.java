/*
 * Resolves a class by its fully qualified name through Class.forName, which also initializes the
 * class.
 */
package mirevel.engine.context;

public class Loader {

    public static Class loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
