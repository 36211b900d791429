package mirevel.log;

/**
 * The engine's log. Messages are formats with %s placeholders.
 */
public interface ILog {
    public void info(String format, Object... args);

    public void error(String format, Object... args);
}
