/*
 * Wraps one JEXL engine shared by all callers. parseExp compiles text into an expression,
 * getExpValue evaluates it against an empty context, and the typed overload then converts the
 * result through the engine's arithmetic. Because the context is empty, an expression can use only
 * literals, operators and functions, not variables.
 */
package mirevel.engine.context;

import com.google.common.primitives.Primitives;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import mirevel.expr.functions.TdExprException;

/**
 * Compiles and evaluates expressions with commons-jexl3. Every failure is a TdExprException.
 */
public class Msg {

    /**
     * Strict and non-silent make JEXL throw on undefined names and on errors instead of yielding
     * null. This is what lets each failure surface here as a TdExprException.
     */
    private static final JexlEngine engine = new JexlBuilder().strict(true).silent(false).create();

    /**
     * The compiled expression; its toString is the source text.
     */
    public static Object parseExp(String text) {
        try {
            return engine.createExpression(text);
        } catch (RuntimeException e) {
            throw new TdExprException("表达式解析失败:" + text, e);
        }
    }

    public static Object getExpValue(Object expr) {
        try {
            // A new empty MapContext for each evaluation means no state carries over from one
            // evaluation to the next.
            return ((JexlExpression) expr).evaluate(new MapContext());
        } catch (RuntimeException e) {
            throw new TdExprException("表达式取值失败:" + expr, e);
        }
    }

    /**
     * The value converted to String, or to a number or boolean type, primitive or boxed.
     */
    public static <T> T getExpValue(Object expr, Class<T> type) {
        Object value = getExpValue(expr);
        // Wrapping maps int.class to Integer.class, so primitive and boxed targets take the same
        // branch.
        Class<?> t = Primitives.wrap(type);
        try {
            JexlArithmetic arithmetic = engine.getArithmetic();
            // Null passes through for any type, and a value already of the target type is returned
            // as is. For example, 1+2 yields an Integer: asking for Integer returns it directly,
            // while asking for String gives "3".
            if (value == null || t.isInstance(value)) return (T) value;
            if (t == String.class) return (T) arithmetic.toString(value);
            if (t == Boolean.class) return (T) Boolean.valueOf(arithmetic.toBoolean(value));
            if (t == Integer.class) return (T) Integer.valueOf(arithmetic.toInteger(value));
            if (t == Long.class) return (T) Long.valueOf(arithmetic.toLong(value));
            if (t == Double.class) return (T) Double.valueOf(arithmetic.toDouble(value));
            // Float, Short and Byte are narrowed by a plain cast, so out-of-range values wrap
            // rather than fail; for example, 300 as Byte becomes 44.
            if (t == Float.class) return (T) Float.valueOf((float) arithmetic.toDouble(value));
            if (t == Short.class) return (T) Short.valueOf((short) arithmetic.toInteger(value));
            if (t == Byte.class) return (T) Byte.valueOf((byte) arithmetic.toInteger(value));
            // Any other target type ends here. The ClassCastException is caught below and
            // rewrapped like the other conversion failures.
            throw new ClassCastException(value.getClass().getName());
        } catch (RuntimeException e) {
            throw new TdExprException("表达式[" + expr + "]不能转换为" + type.getName(), e);
        }
    }
}
