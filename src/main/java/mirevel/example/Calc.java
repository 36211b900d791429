/*
 * Two static atoms named through @Named. add sums its two named int parameters. sum totals an
 * optional int array and reports the count and the total through the ILog it is given.
 */
package mirevel.example;

import javax.inject.Named;

import mirevel.annotations.Optional;
import mirevel.log.ILog;

/**
 * Example atoms made of static methods.
 */
public class Calc {

    @Named("add")
    public static int add(@Named("a") int a, @Named("b") int b) {
        return a + b;
    }

    @Named("sum")
    public static int sum(@Named("n") @Optional int[] n, ILog log) {
        int sum = 0;
        for (int each : n) {
            sum += each;
        }
        log.info("sum of %s numbers: %s", n.length, sum);
        return sum;
    }
}
