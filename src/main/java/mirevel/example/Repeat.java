package mirevel.example;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;

import java.util.concurrent.Callable;

import javax.inject.Named;

/**
 * Example class atom: prints its text as many times as asked and gives the length printed.
 */
@Named("repeat")
public class Repeat implements Callable<Integer> {

    private String text;
    private Supplier<Integer> times;

    public void setText(String text) {
        this.text = text;
    }

    public void setTimes(Supplier<Integer> times) {
        this.times = times;
    }

    public Integer call() {
        String line = Strings.repeat(text, times.get());
        System.out.println(line);
        return line.length();
    }
}
