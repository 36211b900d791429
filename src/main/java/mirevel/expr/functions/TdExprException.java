package mirevel.expr.functions;

/**
 * An expression that fails to parse, evaluate or convert.
 */
public class TdExprException extends RuntimeException {

    public TdExprException(String message, Throwable cause) {
        super(message, cause);
    }
}
