/*
 * Atoms that each break a registration rule: two methods share the name dup, one method returns
 * String, one has a parameter without @Named, and one class is not Callable.
 */
package mirevel.atom;

import javax.inject.Named;

import mirevel.annotations.Optional;

/**
 * Atoms that fail to register.
 */
public class BadAtoms {

    @Named("dup")
    public static void dup1() {
    }

    @Named("dup")
    public static void dup2() {
    }

    @Named("text")
    public static String text() {
        return "";
    }

    @Named("unnamed")
    public static void unnamed(@Optional int x) {
    }

    @Named("notCallable")
    public static class NotCallable {
    }
}
