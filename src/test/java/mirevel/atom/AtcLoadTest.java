/*
 * Tests loading of atc elements end to end through AtcMain.load. Every class listed under every
 * element is published as NAME.ATOM in the context's atom map. Registration problems fail the
 * whole load with a single ErrorsException, and a class that cannot be found ends the config read
 * with ClassNotFoundException.
 */
package mirevel.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import mirevel.context.Context;
import mirevel.engine.context.IAtomFunction;
import mirevel.exception.ErrorsException;

public class AtcLoadTest {

    /**
     * The class names are relative to the package attribute and padded with spaces, so loading
     * must trim them and resolve them against the package.
     */
    private static final String calc = "<atc name='calc' package='mirevel.example'><class> Calc , Repeat </class></atc>";

    @Test
    public void publishesEveryAtomOfEveryPackageAndRunsOne() throws Exception {
        List<String> log = AtcTests.logged("mirevel");
        Map<String, IAtomFunction> atoms = AtcTests.load(calc
                + "<atc name='t'><class>mirevel.atom.Atoms</class></atc>"
                + "<atc name='t2'><class>mirevel.atom.Atoms, mirevel.atom.Atoms$Counter, mirevel.atom.Atoms$Nested</class></atc>");
        // Fifteen atoms: two from Calc and one from Repeat, five from Atoms under t, and under t2
        // five from Atoms plus the Counter and Nested atoms.
        assertEquals(15, atoms.size());
        assertTrue(atoms.containsKey("calc.sum") && atoms.containsKey("calc.repeat"));
        assertTrue(atoms.containsKey("t.record") && atoms.containsKey("t2.record") && atoms.containsKey("t2.counter") && atoms.containsKey("t2.nested"));
        assertTrue(log.contains("成功装载原子函数repeat from mirevel.example.Repeat!"));
        // Parameter names match without regard to case, since B:=3 fills parameter b; 2+3 gives 5.
        assertEquals(5, (int) atoms.get("calc.add").get(AtcTests.paras("a:=2", "B:=3")).call());
    }

    @Test
    public void registrationErrorsFailTheLoadAndPublishNothing() throws Exception {
        Map<String, IAtomFunction> before = AtcTests.load(calc);
        try {
            // The config keeps the good calc element, so the failure comes from the bad element
            // alone.
            AtcTests.load(calc + "<atc name='bad' package='mirevel.atom'><class>BadAtoms, BadAtoms$NotCallable</class></atc>");
            fail();
        } catch (ErrorsException e) {
            String text = e.formatErrors();
            assertTrue(text, text.startsWith("装载原子函数失败!"));
            assertTrue(text, text.contains("不能同名\n  来源: package:bad -> mirevel.atom.BadAtoms\n"));
            assertTrue(text, text.contains("原子函数类不是可支持的类型(Callable)\n  来源: package:bad -> mirevel.atom.BadAtoms$NotCallable"));
            assertTrue(text, text.contains("原子函数text不能识别的返回类型:java.lang.String\n  来源: package:bad -> mirevel.atom.BadAtoms -> text"));
            assertTrue(text, text.contains("原子函数unnamed参数缺少@Named注释：int\n  来源: package:bad -> mirevel.atom.BadAtoms -> unnamed"));
            // Exactly four numbered messages appear, one per broken rule, each tagged with its
            // source chain.
            assertTrue(text, text.contains("4) ") && !text.contains("5) "));
        }
        // The map from the earlier load is still the published one, so a failed load publishes
        // nothing.
        assertSame(before, Context.getPrototype().getMapInstance(IAtomFunction.class));
    }

    @Test(expected = ClassNotFoundException.class)
    public void classThatIsNotFoundFailsReadingTheConfig() throws Exception {
        AtcTests.load("<atc name='calc' package='mirevel.example'><class>Calc, Nothing</class></atc>");
    }
}
