/*
 * Configuration node naming a group of atom classes. Each class tag holds comma-separated class
 * names, which are trimmed, prefixed with the package attribute when it is set, and loaded at once
 * into classes; for example, package a.b with text X, Y loads a.b.X and a.b.Y.
 */
package mirevel.atom;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.util.Set;

import mirevel.annotations.Attr;
import mirevel.annotations.Tag;
import mirevel.annotations.Text;
import mirevel.engine.context.Loader;

public class PackageNode {

    private static Splitter splitter = Splitter.on(',').trimResults();
    @Attr
    private String name;
    @Attr("package")
    private String packageName;
    private Set<Class> classes = Sets.newHashSet();

    public Set<Class> getClasses() {
        return classes;
    }

    @Tag("class")
    private void addClass(@Text String claz) throws ClassNotFoundException {
        for (String clz : splitter.split(claz))
            classes.add(Loader.loadClass(className(clz)));
    }


    private String className(String clz) {
        if (packageName == null)
            return clz;
        else
            return packageName + "." + clz;
    }

    public String getName() {
        return name;
    }
}
