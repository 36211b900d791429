/*
 * Carries a heading and a fixed list of messages, and renders them as the heading followed by
 * numbered lines. The constructor is package-private, so instances come from Errors.toException.
 */
package mirevel.exception;

import java.util.List;

/**
 * The messages of an Errors under one heading.
 */
public class ErrorsException extends Exception {

    private final String heading;
    private final List<String> messages;

    ErrorsException(String heading, List<String> messages) {
        super(heading);
        this.heading = heading;
        this.messages = messages;
    }

    public String formatErrors() {
        StringBuilder buf = new StringBuilder(heading);
        for (int i = 0; i < messages.size(); i++) {
            // Numbering starts at 1: two messages give the heading, then "1) first" and "2)
            // second", each on its own line.
            buf.append('\n').append(i + 1).append(") ").append(messages.get(i));
        }
        return buf.toString();
    }

    @Override
    public String getMessage() {
        return formatErrors();
    }
}
