/*
 * Checks how atom functions loaded from atc XML bind paras to the parameters of static methods:
 * named, repeated into arrays, injected from the context, or passed as the whole list. It also
 * checks how missing or unknown names are recorded and what happens when the atom method throws.
 * Errors pile up in the shared Err store, so each test drains them first. Atoms.last is compared
 * against the arguments each call should have received.
 */
package mirevel.atom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import mirevel.context.Context;
import mirevel.engine.context.Err;
import mirevel.engine.context.IAtomFunction;
import mirevel.engine.tags.action.Para;
import mirevel.log.ILog;

public class StaticAtomTest {

    @Before
    public void clearErrors() {
        // Draining here keeps one test's leftover errors out of another test's assertions.
        Err.takeErrors();
    }

    @Test
    public void runsStaticMethodAtomWithArrayAndInjectedParameters() throws Exception {
        IAtomFunction sum = AtcTests.load("<atc name='calc' package='mirevel.example'><class>Calc</class></atc>").get("calc.sum");
        // Names match regardless of case and := evaluates its value, so n and N both feed sum: 1 +
        // (2+4) = 7.
        assertEquals(7, (int) sum.get(AtcTests.paras("n:=1", "N:=2+4")).call());
        assertEquals(List.of(), Err.takeErrors());
    }

    @Test
    public void missingParametersAreRecordedOrLeftEmpty() throws Exception {
        assertEquals(0, (int) AtcTests.run("t.record"));
        assertEquals(List.of("原子函数record缺少必需的参数X"), Err.takeErrors());
        // With no paras, the required X is recorded as missing and O stays null. The array
        // parameter gets an empty array rather than null.
        assertArrayEquals(new Object[]{null, null, new String[0]}, Atoms.last);
    }

    @Test
    public void arrayParameterTakesEveryParaOfItsNameInOrder() throws Exception {
        AtcTests.run("t.record", "x:=1", "arr=a", "ARR:='b'", "arr=c");
        // arr and ARR both fill the ARR array in the order given, while x:=1 yields the integer 1.
        assertArrayEquals(new Object[]{1, null, new String[]{"a", "b", "c"}}, Atoms.last);
    }

    @Test
    public void unknownNamesAreRecordedOnlyWhereParametersAreNamed() throws Exception {
        AtcTests.run("t.record", "x:=1", "y=2");
        // The unknown name is reported in upper case, and the call still runs with X bound.
        assertEquals(List.of("原子函数record错误 : 未定义参数:Y\n"), Err.takeErrors());
        assertEquals(1, Atoms.last[0]);
        // The inject parameter has no name (see the last test), so y raises no error there.
        AtcTests.run("t.inject", "y=2");
        assertEquals(List.of(), Err.takeErrors());
        assertSame(Context.getInstance(ILog.class), Atoms.last[0]);
    }

    @Test
    public void soleParaArrayTakesTheWholeList() throws Exception {
        List<Para> paras = AtcTests.paras("b=1", "a=2");
        // A method whose only parameter is a Para array receives every para, in order.
        AtcTests.load("<atc name='t'><class>mirevel.atom.Atoms</class></atc>").get("t.all").get(paras).call();
        assertArrayEquals(paras.toArray(), Atoms.last);
    }

    @Test
    public void injectionWithNothingRegisteredFailsTheCall() throws Exception {
        // Captures log lines from mirevel.engine so the injection failure message can be checked.
        List<String> log = AtcTests.logged("mirevel.engine");
        try {
            AtcTests.run("t.random");
            fail();
        } catch (IllegalArgumentException e) {
            // The exception message is the class name of the type that could not be injected.
            assertEquals("java.util.Random", e.getMessage());
        }
        assertTrue(log.get(0).contains("参数注入失败"));
    }

    @Test
    public void exceptionOfTheAtomReachesTheCaller() throws Exception {
        try {
            AtcTests.run("t.boom");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }
    }

    @Test
    public void describesNamedAndInjectedParameters() throws Exception {
        Map<String, IAtomFunction> atoms = AtcTests.load("<atc name='t'><class>mirevel.atom.Atoms</class></atc>");
        IAtomFunction record = atoms.get("t.record");
        IParam[] params = record.getParams();
        // Parameter names are reported in upper case.
        assertEquals("X O ARR", params[0].getName() + " " + params[1].getName() + " " + params[2].getName());
        assertTrue(params[0].isRequired() && !params[1].isRequired() && !params[2].isRequired());
        assertTrue(!params[0].isArrayParam() && !params[1].isArrayParam() && params[2].isArrayParam());
        assertSame(Atoms.class, record.getDefineClass());
        assertEquals("record", record.getDefineMethod());
        // An injected parameter reports a null name.
        assertNull(atoms.get("t.inject").getParams()[0].getName());
    }
}
