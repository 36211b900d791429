/*
 * Test helpers that load configs and run atoms the same way the start does. load writes the given
 * elements inside a config root to a temporary file and loads it through AtcMain.load. paras
 * builds Para lists from the same NAME=VALUE and NAME:=EXPR syntax as the command line. counting
 * and logged provide a counting supplier and a way to observe logging.
 */
package mirevel.atom;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import mirevel.engine.context.IAtomFunction;
import mirevel.engine.tags.action.Para;
import mirevel.example.AtcMain;

/**
 * Loads configs and runs atoms the way the start does.
 */
class AtcTests {

    static Map<String, IAtomFunction> load(String atcElements) throws Exception {
        File config = File.createTempFile("atc", ".xml");
        // Temporary files are removed only when the JVM exits.
        config.deleteOnExit();
        Files.asCharSink(config, StandardCharsets.UTF_8).write("<config>" + atcElements + "</config>");
        return AtcMain.load(config);
    }

    static List<Para> paras(String... args) {
        List<Para> paras = Lists.newArrayList();
        for (String arg : args) {
            paras.add(AtcMain.para(arg));
        }
        return paras;
    }

    static Integer run(String atom, String... args) throws Exception {
        // Loads only the Atoms class under the name t, so the atom argument takes the form
        // t.record.
        return load("<atc name='t'><class>mirevel.atom.Atoms</class></atc>").get(atom).get(paras(args)).call();
    }

    /**
     * A Para whose supplier gives 1, 2, 3... on each read.
     */
    static Para counting(String name) {
        Para para = new Para();
        para.setName(name);
        para.setSupplier(new Supplier<Integer>() {
            // Per-Para counter that starts at 0 and is incremented before each return, so the
            // first read gives 1.
            int count;

            public Integer get() {
                return ++count;
            }
        });
        return para;
    }

    /**
     * Collects the messages logged from now on under the logger of this name.
     */
    static List<String> logged(String logger) {
        final List<String> messages = Lists.newArrayList();
        // The handler stays attached for the rest of the JVM, so later logging under the same name
        // also adds to lists returned earlier. It records the raw message of each record, as
        // passed to the logger.
        Logger.getLogger(logger).addHandler(new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return messages;
    }
}
