/*
 * Tests a class atom, Atoms.Counter, which is loaded fresh before each test. Each get makes a new
 * instance, Para values reach setters matched by name, and setter problems are recorded through
 * Err instead of being thrown.
 */
package mirevel.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import mirevel.engine.context.Err;
import mirevel.engine.context.IAtomFunction;
import mirevel.engine.tags.action.Para;

public class ClassAtomTest {

    private IAtomFunction counter;

    @Before
    public void loadCounter() throws Exception {
        // Clears errors left on this thread by earlier tests, so the error count below starts from
        // zero.
        Err.takeErrors();
        counter = AtcTests.load("<atc name='t'><class>mirevel.atom.Atoms$Counter</class></atc>").get("t.counter");
    }

    @Test
    public void runsClassAtom() throws Exception {
        IAtomFunction repeat = AtcTests.load("<atc name='calc' package='mirevel.example'><class>Repeat</class></atc>").get("calc.repeat");
        // times is set through a Supplier setter, so the expression 1+2 arrives as a supplier
        // giving 3; "ab" repeated three times has length 6.
        assertEquals(6, (int) repeat.get(AtcTests.paras("text=ab", "times:=1+2")).call());
    }

    @Test
    public void eachGetMakesAFreshInstance() throws Exception {
        assertEquals(1, (int) counter.get(AtcTests.paras()).call());
        Atoms.Counter first = Atoms.Counter.last;
        assertEquals(1, (int) counter.get(AtcTests.paras()).call());
        assertNotSame(first, Atoms.Counter.last);
        assertSame(Atoms.Counter.class, counter.getDefineClass());
    }

    @Test
    public void settersTakeValueSupplierOrParaAndFailuresAreRecorded() throws Exception {
        // nope has no setter and bad's setter throws. Both failures are recorded, and the
        // remaining setters still run.
        List<Para> paras = AtcTests.paras("nope=1", "bad=x", "text=ab", "raw=1", "any=2");
        // Upper-case NUMBER still reaches setNumber, because setter lookup ignores case.
        paras.add(AtcTests.counting("NUMBER"));
        counter.get(paras).call();
        Atoms.Counter atom = Atoms.Counter.last;
        assertEquals("ab", atom.text);
        // The supplier is passed through rather than read once, so each get advances the counter.
        assertEquals(1, (int) atom.number.get());
        assertEquals(2, (int) atom.number.get());
        // For the raw Supplier setter and the Supplier of Object setter, the Para itself is passed
        // as the supplier.
        assertSame(paras.get(3), atom.raw);
        assertSame(paras.get(4), atom.any);
        List<String> errors = Err.takeErrors();
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).startsWith("没有找到set方法，参数设置失败!Para [name=nope"));
        assertTrue(errors.get(1).startsWith("参数设置失败Para [name=bad"));
    }
}
