/*
 * Accumulates formatted error messages in one mutable list, shared by an Errors and every Errors
 * derived from it through withSource. Each derived instance carries its parent's sources plus one
 * more, and addMessage appends that chain and an optional cause to the message text. toException
 * takes a snapshot of the list at the moment it is called.
 */
package mirevel.exception;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Collects error messages. withSource gives an Errors that adds to the same messages, each tagged
 * with the chain of sources it was added under.
 */
public class Errors {

    private final List<String> messages;
    private final ImmutableList<Object> sources;

    public Errors() {
        this(Lists.<String>newArrayList(), ImmutableList.of());
    }

    private Errors(List<String> messages, ImmutableList<Object> sources) {
        this.messages = messages;
        this.sources = sources;
    }

    /**
     * The new Errors shares the message list but gets its own, longer source list. For example,
     * withSource("package:bad").withSource(cls) tags later messages with "package:bad -> "
     * followed by the class, as the load test expects.
     */
    public Errors withSource(Object source) {
        return new Errors(messages, ImmutableList.builder().addAll(sources).add(source).build());
    }

    public Errors addMessage(String format, Object... args) {
        return addMessage(null, format, args);
    }

    /**
     * Returns this so calls can be chained. With no sources and no cause, the message is the
     * formatted text alone.
     */
    public Errors addMessage(Throwable cause, String format, Object... args) {
        StringBuilder message = new StringBuilder(Strings.lenientFormat(format, args));
        if (!sources.isEmpty()) {
            message.append("\n  来源: ").append(Joiner.on(" -> ").join(sources));
        }
        if (cause != null) {
            message.append("\n  原因: ").append(cause);
        }
        messages.add(message.toString());
        return this;
    }

    public boolean hasErrors() {
        return !messages.isEmpty();
    }

    public ErrorsException toException() {
        return toException("发现错误:");
    }

    public ErrorsException toException(String heading) {
        // Copies the messages, so errors added afterwards do not change the exception.
        return new ErrorsException(heading, ImmutableList.copyOf(messages));
    }
}
