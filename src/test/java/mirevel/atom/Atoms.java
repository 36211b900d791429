/*
 * Test atoms: static methods with named, optional and array parameters; methods taking ILog,
 * Random or Para[] parameters; a method that throws; a Callable class with setters; and a nested
 * class holding a static atom. The atoms store what they received in static fields so tests can
 * inspect it after a call.
 */
package mirevel.atom;

import com.google.common.base.Supplier;

import java.util.Random;
import java.util.concurrent.Callable;

import javax.inject.Named;

import mirevel.annotations.Optional;
import mirevel.engine.tags.action.Para;
import mirevel.log.ILog;

/**
 * Atoms of the tests.
 */
public class Atoms {

    /**
     * Overwritten by each recording atom, so a test must read it right after the call it cares
     * about.
     */
    static Object[] last;

    @Named("record")
    public static void record(@Named("x") Integer x, @Named("o") @Optional Integer o, @Named("arr") @Optional String[] arr) {
        last = new Object[]{x, o, arr};
    }

    @Named("inject")
    public static int inject(ILog log) {
        last = new Object[]{log};
        return 1;
    }

    @Named("random")
    public static int random(Random random) {
        return random.nextInt();
    }

    @Named("all")
    public static int all(Para[] paras) {
        last = paras;
        return paras.length;
    }

    @Named("boom")
    public static int boom() {
        throw new IllegalStateException("boom");
    }

    @Named("counter")
    public static class Counter implements Callable<Integer> {
        /**
         * Set by call to the instance just run, which lets tests compare instances across calls.
         */
        static Counter last;
        String text;
        Supplier<Integer> number;
        Supplier raw;
        Supplier<Object> any;
        int calls;

        public void setText(String text) {
            this.text = text;
        }

        public void setNumber(Supplier<Integer> number) {
            this.number = number;
        }

        public void setRaw(Supplier raw) {
            this.raw = raw;
        }

        public void setAny(Supplier<Object> any) {
            this.any = any;
        }

        /**
         * Always throws, with the given value as the message; the class atom tests expect this to
         * be recorded as an error.
         */
        public void setBad(String bad) {
            throw new IllegalStateException(bad);
        }

        public Integer call() {
            last = this;
            return ++calls;
        }
    }

    public static class Nested {
        @Named("nested")
        public static int nested() {
            return 2;
        }
    }
}
