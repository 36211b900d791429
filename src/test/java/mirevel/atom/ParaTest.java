/*
 * Tests Para's reading rules. An expression is evaluated on each read, and reads are logged under
 * the Para's own name. A value wins over an expression, and an expression wins over a supplier. A
 * value and a supplier cannot both be set, and expression failures surface as TdExprException.
 */
package mirevel.atom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import mirevel.engine.tags.action.Para;
import mirevel.example.AtcMain;
import mirevel.expr.functions.TdExprException;

public class ParaTest {

    @Test
    public void atomReadsValuesAndExpressions() throws Exception {
        AtcTests.run("t.record", "x:=1+2", "arr=v");
        // x:=1+2 arrives as the Integer 3, the single value v fills the array, and the unset
        // optional o stays null.
        assertArrayEquals(new Object[]{3, null, new String[]{"v"}}, Atoms.last);
    }

    @Test
    public void expressionIsEvaluatedAndEachReadLogged() {
        List<String> log = AtcTests.logged("n");
        Para para = AtcMain.para("n:=1+2");
        assertEquals(3, para.get());
        assertEquals("3", para.get(String.class));
        assertEquals(3, (int) para.getSupplierForType(Integer.class).get());
        assertEquals("1+2", para.getExpr());
        assertEquals("Para [name=n, value=null, expr=1+2]", para.toString());
        // Only two entries are logged for the three reads above, each in the form [name]=[value].
        assertEquals(List.of("[n]=[3]", "[n]=[3]"), log);
    }

    @Test
    public void valueComesBeforeExpressionBeforeSupplier() {
        Para para = AtcTests.counting("n");
        assertEquals(1, para.get());
        assertEquals(2, para.get());
        // Once an expression is set, it takes over from the supplier.
        para.setExpr("'e'");
        assertEquals("e", para.get());
        para = AtcMain.para("n=v");
        para.setExpr("'e'");
        // The value v wins even though an expression was set afterwards.
        assertEquals("v", para.get(String.class));
        para = new Para();
        para.setName("n");
        // With nothing set, get gives null.
        assertNull(para.get());
    }

    @Test
    public void valueAndSupplierExcludeEachOther() {
        List<String> log = AtcTests.logged("mirevel.engine");
        Para para = AtcTests.counting("n");
        para.setValue("v");
        // Setting a value on a Para that has a supplier is refused and logged, leaving the value
        // null; the reverse case below is refused the same way.
        assertNull(para.getValue());
        para = AtcMain.para("n=v");
        para.setSupplier(AtcTests.counting("m"));
        assertNull(para.getSupplier());
        assertEquals(List.of("节点 Para 不能同时配置 [value] [sql]", "节点 Para 不能同时配置 [value] [sql]"), log);
    }

    @Test
    public void expressionFailuresAreTdExprExceptions() {
        List<String> log = AtcTests.logged("mirevel.engine");
        Para para = AtcMain.para("n:=nothing()");
        try {
            para.get();
            fail();
        } catch (TdExprException e) {
            // The failed evaluation is also logged once under mirevel.engine.
            assertEquals(List.of("表达式[nothing()]取值失败"), log);
        }
        try {
            // The parse error is thrown by AtcMain.para itself, because setting the expression
            // compiles it at once.
            AtcMain.para("n:=1+");
            fail();
        } catch (TdExprException e) {
            assertTrue(e.getCause() != null);
        }
    }
}
